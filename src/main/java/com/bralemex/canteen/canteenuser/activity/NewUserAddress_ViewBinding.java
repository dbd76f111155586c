/*
 * Looks up each of the nine views of NewUserAddress by id and stores them in the activity's
 * fields, then sets them back to null on unbind. The one-argument constructor searches the
 * activity's decor view; the two-argument one searches any given root. Each lookup requires the id
 * to be present with the stated type, and the quoted field name identifies the failing field in
 * the error.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralemex.canteen.canteenuser.R;

public class NewUserAddress_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; it is set to null by unbind, which is how a repeated unbind
   * is detected.
   */
  private NewUserAddress target;

  @UiThread
  public NewUserAddress_ViewBinding(NewUserAddress target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewUserAddress_ViewBinding(NewUserAddress target, View source) {
    this.target = target;

    target.seleterMan = Utils.findRequiredViewAsType(source, R.id.newuser_address_mancb, "field 'seleterMan'", CheckBox.class);
    target.seleterWoman = Utils.findRequiredViewAsType(source, R.id.newuser_address_womancb, "field 'seleterWoman'", CheckBox.class);
    target.commitUserAddress = Utils.findRequiredViewAsType(source, R.id.newuser_address_commit, "field 'commitUserAddress'", TextView.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.newuser_address_edit_name, "field 'etName'", EditText.class);
    target.etMobile = Utils.findRequiredViewAsType(source, R.id.newuser_address_edit_mobile, "field 'etMobile'", EditText.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.newuser_address_edit_address, "field 'etAddress'", EditText.class);
    target.seleterAddress = Utils.findRequiredViewAsType(source, R.id.newuser_address_seleter_address, "field 'seleterAddress'", LinearLayout.class);
    target.userAddress = Utils.findRequiredViewAsType(source, R.id.newuser_address_useraddress, "field 'userAddress'", TextView.class);
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
  }

  @Override
  @CallSuper public void unbind() {
    NewUserAddress target = this.target;
    // The target is cleared before the fields, so a second call throws IllegalStateException
    // instead of clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seleterMan = null;
    target.seleterWoman = null;
    target.commitUserAddress = null;
    target.etName = null;
    target.etMobile = null;
    target.etAddress = null;
    target.seleterAddress = null;
    target.userAddress = null;
    target.iv_back = null;
  }
}
