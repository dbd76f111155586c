/*
 * Binds the order-detail screen's views to fields of UserOrderDetailActivity and clears them
 * again. The one-argument constructor searches under the activity window's decor view, while the
 * two-argument one searches any given root. Each lookup stores the found view into the matching
 * target field. unbind() may run once after construction: it nulls every field the constructor
 * set, and it throws if the bindings were already cleared.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.view.MyListView;

/**
 * Keeps the one activity whose fields it filled, so unbind() knows which object to clear; callers
 * can release the views through the Unbinder type alone.
 */
public class UserOrderDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); null afterwards marks the bindings as cleared.
   */
  private UserOrderDetailActivity target;

  @UiThread
  public UserOrderDetailActivity_ViewBinding(UserOrderDetailActivity target) {
    // Uses the decor view as the root so any view in the activity's window hierarchy can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserOrderDetailActivity_ViewBinding(UserOrderDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent under source or the view is not of
    // the requested class. A layout change that drops or retypes one of these ids therefore fails
    // here instead of leaving a null field.
    target.rg_order_detail = Utils.findRequiredViewAsType(source, R.id.rg_order_detail, "field 'rg_order_detail'", RadioGroup.class);
    target.rb_order_state = Utils.findRequiredViewAsType(source, R.id.rb_order_state, "field 'rb_order_state'", RadioButton.class);
    target.rb_order_detail = Utils.findRequiredViewAsType(source, R.id.rb_order_detail, "field 'rb_order_detail'", RadioButton.class);
    // The field is filled as a RelativeLayout, so the view with this id must be one or a subclass
    // of it.
    target.ll_order_detail = Utils.findRequiredViewAsType(source, R.id.ll_order_detail, "field 'll_order_detail'", RelativeLayout.class);
    target.tv_canteenname = Utils.findRequiredViewAsType(source, R.id.tv_canteenname, "field 'tv_canteenname'", TextView.class);
    target.tv_order_state = Utils.findRequiredViewAsType(source, R.id.tv_order_state, "field 'tv_order_state'", TextView.class);
    // MyListView is a project view class; both item lists use it, while lv_order_state below is a
    // plain ListView.
    target.mylv_goodslist = Utils.findRequiredViewAsType(source, R.id.mylv_goodslist, "field 'mylv_goodslist'", MyListView.class);
    target.tv_order_account = Utils.findRequiredViewAsType(source, R.id.tv_order_account, "field 'tv_order_account'", TextView.class);
    target.tv_delivery_fee = Utils.findRequiredViewAsType(source, R.id.tv_delivery_fee, "field 'tv_delivery_fee'", TextView.class);
    target.tv_delivery_fee_add = Utils.findRequiredViewAsType(source, R.id.tv_delivery_fee_add, "field 'tv_delivery_fee_add'", TextView.class);
    target.mylv_activities = Utils.findRequiredViewAsType(source, R.id.mylv_activities, "field 'mylv_activities'", MyListView.class);
    target.tv_amount_payable = Utils.findRequiredViewAsType(source, R.id.tv_amount_payable, "field 'tv_amount_payable'", TextView.class);
    target.tv_remark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tv_remark'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
    target.tv_service = Utils.findRequiredViewAsType(source, R.id.tv_service, "field 'tv_service'", TextView.class);
    target.tv_order_id = Utils.findRequiredViewAsType(source, R.id.tv_order_id, "field 'tv_order_id'", TextView.class);
    target.tv_order_time = Utils.findRequiredViewAsType(source, R.id.tv_order_time, "field 'tv_order_time'", TextView.class);
    target.bt_refund_apply = Utils.findRequiredViewAsType(source, R.id.bt_refund_apply, "field 'bt_refund_apply'", Button.class);
    target.lv_order_state = Utils.findRequiredViewAsType(source, R.id.lv_order_state, "field 'lv_order_state'", ListView.class);
    target.tv_first_weight = Utils.findRequiredViewAsType(source, R.id.tv_first_weight, "field 'tv_first_weight'", TextView.class);
    target.ll_delivery_fee_add = Utils.findRequiredViewAsType(source, R.id.ll_delivery_fee_add, "field 'll_delivery_fee_add'", LinearLayout.class);
    target.iv_empty = Utils.findRequiredViewAsType(source, R.id.iv_empty, "field 'iv_empty'", ImageView.class);
    target.rl_order_detail = Utils.findRequiredViewAsType(source, R.id.rl_order_detail, "field 'rl_order_detail'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the field be cleared first while the activity is still reachable below.
    UserOrderDetailActivity target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so the activity stops referencing the
    // view hierarchy; a field added to the constructor must also be added here.
    target.rg_order_detail = null;
    target.rb_order_state = null;
    target.rb_order_detail = null;
    target.ll_order_detail = null;
    target.tv_canteenname = null;
    target.tv_order_state = null;
    target.mylv_goodslist = null;
    target.tv_order_account = null;
    target.tv_delivery_fee = null;
    target.tv_delivery_fee_add = null;
    target.mylv_activities = null;
    target.tv_amount_payable = null;
    target.tv_remark = null;
    target.tv_address = null;
    target.tv_service = null;
    target.tv_order_id = null;
    target.tv_order_time = null;
    target.bt_refund_apply = null;
    target.lv_order_state = null;
    target.tv_first_weight = null;
    target.ll_delivery_fee_add = null;
    target.iv_empty = null;
    target.rl_order_detail = null;
  }
}
