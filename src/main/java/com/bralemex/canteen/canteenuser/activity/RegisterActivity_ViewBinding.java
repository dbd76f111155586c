/*
 * Binds the sign-up screen's views into its fields and clears them again. The constructors look up
 * each id under a root view and cast it to the field's type. unbind nulls every field and succeeds
 * only once.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralemex.canteen.canteenuser.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as the root, so each id is searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // Each lookup is required: an id that is missing, or a view of another type, raises an error
    // that names the field through the description string.
    target.et_telephone = Utils.findRequiredViewAsType(source, R.id.et_telephone, "field 'et_telephone'", EditText.class);
    target.bt_firstnext = Utils.findRequiredViewAsType(source, R.id.bt_firstnext, "field 'bt_firstnext'", Button.class);
    target.view1 = Utils.findRequiredViewAsType(source, R.id.view1, "field 'view1'", LinearLayout.class);
    target.view2 = Utils.findRequiredViewAsType(source, R.id.view2, "field 'view2'", LinearLayout.class);
    target.view3 = Utils.findRequiredViewAsType(source, R.id.view3, "field 'view3'", LinearLayout.class);
    target.start = Utils.findRequiredViewAsType(source, R.id.start, "field 'start'", LinearLayout.class);
    target.bt_sendcode = Utils.findRequiredViewAsType(source, R.id.bt_sendcode, "field 'bt_sendcode'", Button.class);
    target.bt_secondnext = Utils.findRequiredViewAsType(source, R.id.bt_secondnext, "field 'bt_secondnext'", Button.class);
    target.tv_sendmessage = Utils.findRequiredViewAsType(source, R.id.tv_sendmessage, "field 'tv_sendmessage'", TextView.class);
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    target.tv_message = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'tv_message'", TextView.class);
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'et_password'", EditText.class);
    target.cb_isshow = Utils.findRequiredViewAsType(source, R.id.cb_isshow, "field 'cb_isshow'", CheckBox.class);
    target.bt_finish = Utils.findRequiredViewAsType(source, R.id.bt_finish, "field 'bt_finish'", Button.class);
    target.register_back = Utils.findRequiredViewAsType(source, R.id.register_back, "field 'register_back'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // A second call finds target already null, because the first call cleared it, and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the bound views.
    target.et_telephone = null;
    target.bt_firstnext = null;
    target.view1 = null;
    target.view2 = null;
    target.view3 = null;
    target.start = null;
    target.bt_sendcode = null;
    target.bt_secondnext = null;
    target.tv_sendmessage = null;
    target.et_code = null;
    target.tv_message = null;
    target.et_password = null;
    target.cb_isshow = null;
    target.bt_finish = null;
    target.register_back = null;
  }
}
