/*
 * Links SeleterAddressActivity's two annotated view fields, ivReturn and tvLocation, to views
 * found by id, and clears them on unbind. The other views in that activity are looked up by hand
 * in its initView.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralemex.canteen.canteenuser.R;

public class SeleterAddressActivity_ViewBinding implements Unbinder {
  private SeleterAddressActivity target;

  @UiThread
  public SeleterAddressActivity_ViewBinding(SeleterAddressActivity target) {
    // Uses the window's decor view as the root to search for the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SeleterAddressActivity_ViewBinding(SeleterAddressActivity target, View source) {
    this.target = target;

    target.ivReturn = Utils.findRequiredViewAsType(source, R.id.seleter_iv_return, "field 'ivReturn'", ImageView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.seleteraddress_location, "field 'tvLocation'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SeleterAddressActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivReturn = null;
    target.tvLocation = null;
  }
}
