/*
 * Fills the view fields of a MainCantentListAdapter.ViewHolder from an inflated list row and
 * clears them again. The constructor looks up each view by its resource id inside source and
 * stores it straight into the holder's field. This works because those fields are package-private
 * and this class is in the same package. ButterKnife.bind in the holder's constructor creates an
 * instance by class name, and unbind reverses the constructor field by field, at most once per
 * instance.
 */
package com.bralemex.canteen.canteenuser.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bralemex.canteen.canteenuser.R;

public class MainCantentListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets it to null, which is how a second unbind call is detected.
   */
  private MainCantentListAdapter.ViewHolder target;

  /**
   * Each lookup throws, naming the field, if the id is missing from source or the view is not of
   * the requested class. The row layout must therefore hold all sixteen ids with matching view
   * types.
   */
  @UiThread
  public MainCantentListAdapter$ViewHolder_ViewBinding(MainCantentListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.saleText1 = Utils.findRequiredViewAsType(source, R.id.shop_sale_text1, "field 'saleText1'", TextView.class);
    target.saleText2 = Utils.findRequiredViewAsType(source, R.id.shop_sale_text2, "field 'saleText2'", TextView.class);
    target.saleText3 = Utils.findRequiredViewAsType(source, R.id.shop_sale_text3, "field 'saleText3'", TextView.class);
    target.saleText4 = Utils.findRequiredViewAsType(source, R.id.shop_sale_text4, "field 'saleText4'", TextView.class);
    target.saleLayout1 = Utils.findRequiredViewAsType(source, R.id.shop_sale_layout1, "field 'saleLayout1'", LinearLayout.class);
    target.saleLayout2 = Utils.findRequiredViewAsType(source, R.id.shop_sale_layout2, "field 'saleLayout2'", LinearLayout.class);
    target.saleLayout3 = Utils.findRequiredViewAsType(source, R.id.shop_sale_layout3, "field 'saleLayout3'", LinearLayout.class);
    target.saleLayout4 = Utils.findRequiredViewAsType(source, R.id.shop_sale_layout4, "field 'saleLayout4'", LinearLayout.class);
    target.cantentName = Utils.findRequiredViewAsType(source, R.id.main_listitem_cantentname, "field 'cantentName'", TextView.class);
    target.cantentGoodsNum = Utils.findRequiredViewAsType(source, R.id.main_listitem_cantentgoodsnum, "field 'cantentGoodsNum'", TextView.class);
    target.cantentRadius = Utils.findRequiredViewAsType(source, R.id.main_listitem_cantent_radius, "field 'cantentRadius'", TextView.class);
    target.startPrice = Utils.findRequiredViewAsType(source, R.id.main_listitem_cantent_startprice, "field 'startPrice'", TextView.class);
    target.dcPrice = Utils.findRequiredViewAsType(source, R.id.main_listitem_cantent_dcprice, "field 'dcPrice'", TextView.class);
    target.shopState = Utils.findRequiredViewAsType(source, R.id.main_listitem_cantentstate, "field 'shopState'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.nearshop_recview, "field 'mRecyclerView'", RecyclerView.class);
    target.shopLogo = Utils.findRequiredViewAsType(source, R.id.nearshop_logo, "field 'shopLogo'", ImageView.class);
  }

  /**
   * Nulls every field the constructor set, so the holder stops referencing the row's views. target
   * is cleared before that, so a second unbind throws. Overrides must call this method, as
   * CallSuper requires.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainCantentListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.saleText1 = null;
    target.saleText2 = null;
    target.saleText3 = null;
    target.saleText4 = null;
    target.saleLayout1 = null;
    target.saleLayout2 = null;
    target.saleLayout3 = null;
    target.saleLayout4 = null;
    target.cantentName = null;
    target.cantentGoodsNum = null;
    target.cantentRadius = null;
    target.startPrice = null;
    target.dcPrice = null;
    target.shopState = null;
    target.mRecyclerView = null;
    target.shopLogo = null;
  }
}
