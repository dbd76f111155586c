/*
 * Connects WXPayEntryActivity's four view fields to the views in its layout and later releases
 * them. The constructors look up each id in the source view and cast it to the field's type, and
 * unbind sets the fields back to null.
 */
package com.bralemex.canteen.canteenuser.wxapi;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralemex.canteen.canteenuser.R;

public class WXPayEntryActivity_ViewBinding implements Unbinder {
  private WXPayEntryActivity target;

  @UiThread
  public WXPayEntryActivity_ViewBinding(WXPayEntryActivity target) {
    // Takes the window's decor view as the source, so the content view must already be set, as
    // onCreate does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WXPayEntryActivity_ViewBinding(WXPayEntryActivity target, View source) {
    this.target = target;

    // The quoted field name is only the label used in the error raised when the id is missing or
    // the view has another type.
    target.returnMian = Utils.findRequiredViewAsType(source, R.id.wx_paysuccess_return_main, "field 'returnMian'", ImageView.class);
    target.returnOrder = Utils.findRequiredViewAsType(source, R.id.wx_paysuccess_return_order, "field 'returnOrder'", ImageView.class);
    target.payPrice = Utils.findRequiredViewAsType(source, R.id.wx_paysuccess_payprice, "field 'payPrice'", TextView.class);
    target.iv_return = Utils.findRequiredViewAsType(source, R.id.wxentry_return, "field 'iv_return'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WXPayEntryActivity target = this.target;
    // Clearing target right after this check makes a second unbind throw, so each binding can be
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.returnMian = null;
    target.returnOrder = null;
    target.payPrice = null;
    target.iv_return = null;
  }
}
