/*
 * Binds each view of the submit-order screen to its field on SubmitOrderActivity, and clears those
 * fields again. The constructor looks up every id under one root view and stores the result in the
 * activity's field. unbind() then sets the same fields to null. The fields hold views only between
 * construction and unbind(), and unbind() works once per binding object.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralemex.canteen.canteenuser.R;

public class SubmitOrderActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind() sets this to null, and that null is how a
   * second unbind() is detected.
   */
  private SubmitOrderActivity target;

  @UiThread
  public SubmitOrderActivity_ViewBinding(SubmitOrderActivity target) {
    // With no root given, the window's decor view is used, so ids are searched across the whole
    // window content. Call this only after setContentView, or the lookups below will not find the
    // layout's views and will throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubmitOrderActivity_ViewBinding(SubmitOrderActivity target, View source) {
    this.target = target;

    // Each lookup finds the id under source and casts it to the given class. A missing view, or
    // one of another type, throws an exception whose message names the field from the string. So a
    // layout change that drops or retypes any of these ids fails here at bind time.
    target.seleterAddress = Utils.findRequiredViewAsType(source, R.id.submit_order_seleteruseradress, "field 'seleterAddress'", LinearLayout.class);
    target.goodsContent = Utils.findRequiredViewAsType(source, R.id.submit_order_goodslayout, "field 'goodsContent'", LinearLayout.class);
    target.activeContent = Utils.findRequiredViewAsType(source, R.id.submit_order_cantentactive_layout, "field 'activeContent'", LinearLayout.class);
    target.otherContent = Utils.findRequiredViewAsType(source, R.id.submit_order_otherprice_layout, "field 'otherContent'", LinearLayout.class);
    target.cantentName = Utils.findRequiredViewAsType(source, R.id.submit_order_cantentname, "field 'cantentName'", TextView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.submit_order_username, "field 'userName'", TextView.class);
    target.userSex = Utils.findRequiredViewAsType(source, R.id.submit_order_usersex, "field 'userSex'", TextView.class);
    target.userMobile = Utils.findRequiredViewAsType(source, R.id.submit_order_usermobile, "field 'userMobile'", TextView.class);
    target.userAddress = Utils.findRequiredViewAsType(source, R.id.submit_order_useraddress, "field 'userAddress'", TextView.class);
    target.totalPrice = Utils.findRequiredViewAsType(source, R.id.submit_order_totalprice, "field 'totalPrice'", TextView.class);
    target.factPrice = Utils.findRequiredViewAsType(source, R.id.submit_order_factprice, "field 'factPrice'", TextView.class);
    target.watiPrice = Utils.findRequiredViewAsType(source, R.id.submit_order_waitprice, "field 'watiPrice'", TextView.class);
    target.submitBtn = Utils.findRequiredViewAsType(source, R.id.submit_order_submitbtn, "field 'submitBtn'", TextView.class);
    target.editRemarks = Utils.findRequiredViewAsType(source, R.id.submit_order_remarks, "field 'editRemarks'", EditText.class);
    target.pressPrice = Utils.findRequiredViewAsType(source, R.id.submit_order_pressprice, "field 'pressPrice'", TextView.class);
    target.iv_return = Utils.findRequiredViewAsType(source, R.id.submitorder_return, "field 'iv_return'", ImageView.class);
    target.otherpressprice_layout = Utils.findRequiredViewAsType(source, R.id.submit_order_otherpressprice_layout, "field 'otherpressprice_layout'", LinearLayout.class);
    target.otherpressprice_text = Utils.findRequiredViewAsType(source, R.id.submit_order_otherpresstext, "field 'otherpressprice_text'", TextView.class);
    target.otherpressprice_price = Utils.findRequiredViewAsType(source, R.id.submit_order_otherpressprice, "field 'otherpressprice_price'", TextView.class);
    target.submitOrderinfo = Utils.findRequiredViewAsType(source, R.id.submit_order_infotext, "field 'submitOrderinfo'", TextView.class);
    target.noAddress = Utils.findRequiredViewAsType(source, R.id.submit_order_seleterlayout, "field 'noAddress'", LinearLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.submitorder_loading_image, "field 'loading'", ImageView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.submitorder_loading_layout, "field 'loadingLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local before this.target is cleared, so the fields below can still be reached.
    SubmitOrderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the activity's references to the views. After this, the activity's
    // code finds null in every one of these fields.
    target.seleterAddress = null;
    target.goodsContent = null;
    target.activeContent = null;
    target.otherContent = null;
    target.cantentName = null;
    target.userName = null;
    target.userSex = null;
    target.userMobile = null;
    target.userAddress = null;
    target.totalPrice = null;
    target.factPrice = null;
    target.watiPrice = null;
    target.submitBtn = null;
    target.editRemarks = null;
    target.pressPrice = null;
    target.iv_return = null;
    target.otherpressprice_layout = null;
    target.otherpressprice_text = null;
    target.otherpressprice_price = null;
    target.submitOrderinfo = null;
    target.noAddress = null;
    target.loading = null;
    target.loadingLayout = null;
  }
}
