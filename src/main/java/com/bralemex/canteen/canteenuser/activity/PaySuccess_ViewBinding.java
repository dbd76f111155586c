/*
 * Stores PaySuccess's three views, found by id, in the activity's fields on construction and sets
 * them back to null on unbind. The one-argument constructor searches the activity's decor view,
 * and each lookup requires its id to be present with the stated type.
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

public class PaySuccess_ViewBinding implements Unbinder {
  private PaySuccess target;

  @UiThread
  public PaySuccess_ViewBinding(PaySuccess target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaySuccess_ViewBinding(PaySuccess target, View source) {
    this.target = target;

    target.returnMian = Utils.findRequiredViewAsType(source, R.id.paysuccess_return_main, "field 'returnMian'", ImageView.class);
    target.returnOrder = Utils.findRequiredViewAsType(source, R.id.paysuccess_return_order, "field 'returnOrder'", ImageView.class);
    target.payPrice = Utils.findRequiredViewAsType(source, R.id.paysuccess_payprice, "field 'payPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaySuccess target = this.target;
    // A second unbind finds the target already cleared and throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.returnMian = null;
    target.returnOrder = null;
    target.payPrice = null;
  }
}
