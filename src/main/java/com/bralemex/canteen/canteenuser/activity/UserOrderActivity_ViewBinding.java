/*
 * Binds UserOrderActivity's list, its radio group, the group's three buttons and the empty image
 * to their fields, and nulls them again in unbind().
 */
package com.bralemex.canteen.canteenuser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bralemex.canteen.canteenuser.R;

public class UserOrderActivity_ViewBinding implements Unbinder {
  private UserOrderActivity target;

  @UiThread
  public UserOrderActivity_ViewBinding(UserOrderActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserOrderActivity_ViewBinding(UserOrderActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from the layout or is not of the
    // given type.
    target.xr_order_under = Utils.findRequiredViewAsType(source, R.id.xr_order_under, "field 'xr_order_under'", XRecyclerView.class);
    target.rg_user_order = Utils.findRequiredViewAsType(source, R.id.rg_user_order, "field 'rg_user_order'", RadioGroup.class);
    target.rb_under_way = Utils.findRequiredViewAsType(source, R.id.rb_under_way, "field 'rb_under_way'", RadioButton.class);
    target.rb_completed = Utils.findRequiredViewAsType(source, R.id.rb_completed, "field 'rb_completed'", RadioButton.class);
    target.rb_refund = Utils.findRequiredViewAsType(source, R.id.rb_refund, "field 'rb_refund'", RadioButton.class);
    target.iv_empty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'iv_empty'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserOrderActivity target = this.target;
    // A second unbind() finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xr_order_under = null;
    target.rg_user_order = null;
    target.rb_under_way = null;
    target.rb_completed = null;
    target.rb_refund = null;
    target.iv_empty = null;
  }
}
