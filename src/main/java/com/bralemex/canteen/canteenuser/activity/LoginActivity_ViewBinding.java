/*
 * Puts the phone, password and show-password views into LoginActivity's fields and clears them
 * again on unbind. The one-argument constructor searches from the window's decor view, so
 * setContentView must already have run.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.view.EditTextWithDelete;

/**
 * Binds the login form: phone, password and the show-password box. findRequiredViewAsType throws
 * when an id is missing from the layout or the view has another type.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view is the root of the window, so every view in the set content can be found from
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.et_telephone = Utils.findRequiredViewAsType(source, R.id.et_telephone, "field 'et_telephone'", EditTextWithDelete.class);
    target.et_pwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'et_pwd'", EditText.class);
    target.cb_isshow = Utils.findRequiredViewAsType(source, R.id.cb_isshow, "field 'cb_isshow'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind hits the check above and throws
    // instead of clearing again.
    this.target = null;

    // After unbind these fields are null, so the activity must not use them any further.
    target.et_telephone = null;
    target.et_pwd = null;
    target.cb_isshow = null;
  }
}
