/*
 * Connects ModifyPassWordActivity's three password fields to their EditText views and clears them
 * again. The one-argument constructor searches from the window's decor view, and each required
 * lookup casts the view it finds to EditText. unbind nulls the target reference before the fields,
 * so a second call throws rather than running again.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralemex.canteen.canteenuser.R;

public class ModifyPassWordActivity_ViewBinding implements Unbinder {
  private ModifyPassWordActivity target;

  @UiThread
  public ModifyPassWordActivity_ViewBinding(ModifyPassWordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModifyPassWordActivity_ViewBinding(ModifyPassWordActivity target, View source) {
    this.target = target;

    // The quoted field names appear in the exception thrown when an id is missing from the layout.
    target.et_pwdoriginal = Utils.findRequiredViewAsType(source, R.id.et_pwdoriginal, "field 'et_pwdoriginal'", EditText.class);
    target.et_pwdnew = Utils.findRequiredViewAsType(source, R.id.et_pwdnew, "field 'et_pwdnew'", EditText.class);
    target.et_pwdonce = Utils.findRequiredViewAsType(source, R.id.et_pwdonce, "field 'et_pwdonce'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModifyPassWordActivity target = this.target;
    // A second unbind fails here because the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_pwdoriginal = null;
    target.et_pwdnew = null;
    target.et_pwdonce = null;
  }
}
