/*
 * Connects the fifteen view fields of ForgetPasswordActivity to views in its layout and later
 * clears them. The one-argument constructor passes the window's decor view to the two-argument
 * one. That constructor looks up each id under that root and assigns the view to the matching
 * activity field, so the activity must already have set its content view. unbind drops every
 * reference and may run only once per binding.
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

public class ForgetPasswordActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value here marks the binding as already
   * cleared.
   */
  private ForgetPasswordActivity target;

  @UiThread
  public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target) {
    // Uses the decor view as the search root, which contains the whole content installed by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPasswordActivity_ViewBinding(ForgetPasswordActivity target, View source) {
    this.target = target;

    // Each lookup throws if no view with that id exists under source or the view is not of the
    // named class; the quoted text names the field in that error message.
    target.ib_forget = Utils.findRequiredViewAsType(source, R.id.ib_forget, "field 'ib_forget'", ImageButton.class);
    target.viewone = Utils.findRequiredViewAsType(source, R.id.viewone, "field 'viewone'", LinearLayout.class);
    target.viewtwo = Utils.findRequiredViewAsType(source, R.id.viewtwo, "field 'viewtwo'", LinearLayout.class);
    target.viewthree = Utils.findRequiredViewAsType(source, R.id.viewthree, "field 'viewthree'", LinearLayout.class);
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    target.bt_onenext = Utils.findRequiredViewAsType(source, R.id.bt_onenext, "field 'bt_onenext'", Button.class);
    target.tv_sendmsg = Utils.findRequiredViewAsType(source, R.id.tv_sendmsg, "field 'tv_sendmsg'", TextView.class);
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    target.bt_resend = Utils.findRequiredViewAsType(source, R.id.bt_resend, "field 'bt_resend'", Button.class);
    target.bt_twonext = Utils.findRequiredViewAsType(source, R.id.bt_twonext, "field 'bt_twonext'", Button.class);
    target.et_repwd = Utils.findRequiredViewAsType(source, R.id.et_repwd, "field 'et_repwd'", EditText.class);
    target.cb_isshowpwd = Utils.findRequiredViewAsType(source, R.id.cb_isshowpwd, "field 'cb_isshowpwd'", CheckBox.class);
    target.bt_refinish = Utils.findRequiredViewAsType(source, R.id.bt_refinish, "field 'bt_refinish'", Button.class);
    target.tv_goRegister = Utils.findRequiredViewAsType(source, R.id.tv_goRegister, "field 'tv_goRegister'", TextView.class);
    target.ll_tips = Utils.findRequiredViewAsType(source, R.id.ll_tips, "field 'll_tips'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgetPasswordActivity target = this.target;
    // A second unbind call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released even while the activity object is still
    // referenced, unless something else holds them.
    target.ib_forget = null;
    target.viewone = null;
    target.viewtwo = null;
    target.viewthree = null;
    target.et_phone = null;
    target.bt_onenext = null;
    target.tv_sendmsg = null;
    target.et_code = null;
    target.bt_resend = null;
    target.bt_twonext = null;
    target.et_repwd = null;
    target.cb_isshowpwd = null;
    target.bt_refinish = null;
    target.tv_goRegister = null;
    target.ll_tips = null;
  }
}
