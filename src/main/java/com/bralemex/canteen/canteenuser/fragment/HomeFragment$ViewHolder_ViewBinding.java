/*
 * Binds the six cart-row views of HomeFragment.ViewHolder from a row view, and releases them
 * again. The constructor looks up each view by id and casts it to its type, and fails if a view is
 * missing. unbind drops the target first and then nulls every field, so each binding can be
 * released only once.
 */
package com.bralemex.canteen.canteenuser.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralemex.canteen.canteenuser.R;

public class HomeFragment$ViewHolder_ViewBinding implements Unbinder {
  private HomeFragment.ViewHolder target;

  @UiThread
  public HomeFragment$ViewHolder_ViewBinding(HomeFragment.ViewHolder target, View source) {
    this.target = target;

    target.goodsContent = Utils.findRequiredViewAsType(source, R.id.shoppingcart_goodscontent, "field 'goodsContent'", TextView.class);
    target.goodsPrice = Utils.findRequiredViewAsType(source, R.id.shoppingcart_goodsprice, "field 'goodsPrice'", TextView.class);
    target.goodsNumber = Utils.findRequiredViewAsType(source, R.id.shoppingcart_goodsnumber, "field 'goodsNumber'", TextView.class);
    target.reduceGoods = Utils.findRequiredViewAsType(source, R.id.shoppingcart_goodsreduce, "field 'reduceGoods'", TextView.class);
    target.addGoods = Utils.findRequiredViewAsType(source, R.id.shoppingcart_goodsadd, "field 'addGoods'", TextView.class);
    target.goodsImg = Utils.findRequiredViewAsType(source, R.id.shoppingcart_goodsimg, "field 'goodsImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment.ViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.goodsContent = null;
    target.goodsPrice = null;
    target.goodsNumber = null;
    target.reduceGoods = null;
    target.addGoods = null;
    target.goodsImg = null;
  }
}
