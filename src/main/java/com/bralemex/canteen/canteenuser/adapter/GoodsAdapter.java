/*
 * Feeds a ListView of a shop's menu in which category headers and goods share one list. Each
 * ShopGoods is drawn either as a header row or as a goods row with name, price, image and a
 * quantity control. Taps call back into ShopHomeActivity's addGoods and reduceGoods. The row picks
 * the add button or the quantity controls from the item's count when drawn, and flips them itself
 * on taps so the change shows at once.
 */
package com.bralemex.canteen.canteenuser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.ShopHomeActivity;
import com.bralemex.canteen.canteenuser.bean.ShopGoods;
import com.bralemex.canteen.canteenuser.view.NoDoubleClickListener;

import java.util.ArrayList;

/**
 * Uses two view types so the ListView recycles header rows only into header rows and goods rows
 * only into goods rows.
 */
public class GoodsAdapter extends BaseAdapter {

    /**
     * The list is kept by reference and read by position, so changes to it must be followed by a
     * redraw of the list.
     */
    private ArrayList<ShopGoods> goods;
    /**
     * Typed as ShopHomeActivity rather than Context because the tap handlers call its cart
     * methods.
     */
    private final ShopHomeActivity context;

    public GoodsAdapter(ShopHomeActivity context, ArrayList<ShopGoods> goods) {
        this.goods=goods;
        this.context=context;
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int i) {
        return goods.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    // 两种条目类型：分类标题和商品
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // 0 代表分类标题条目（goods_id 为 9527），1 代表商品条目
    @Override
    public int getItemViewType(int position) {
        ShopGoods shopGoods = goods.get(position);

        // Must match the test in getView, or a recycled row of one layout could be handed an item
        // of the other type.
        if (shopGoods.getGoods_id()==9527) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listeners created below can capture this row's item.
        final ShopGoods goods=this.goods.get(position);
        if (goods.getGoods_id() == 9527) {
            // A non-null convertView here is already a header row, because getItemViewType gives
            // the same type for every header item.
            if(convertView==null)
                convertView= LayoutInflater.from(context).inflate(R.layout.shop_goods_list_typeitem, null);
            TextView titleName=(TextView) convertView.findViewById(R.id.goods_categorylist_item);
            titleName.setText(goods.getGoods_name());
        }else{
            if(convertView==null) {
                convertView=LayoutInflater.from(context).inflate(R.layout.shop_goods_list_item, null);
            }
            TextView goodsName=(TextView)convertView.findViewById(R.id.shop_goods_listitem_goodsname);
            TextView goodsPrice=(TextView)convertView.findViewById(R.id.shop_goods_listitem_goodsprice);
            goodsName.setText("" + goods.getGoods_name());
            // Prefixes the price with the currency sign; a price that prints as 12.5 shows as
            // ¥12.5.
            goodsPrice.setText("\u00a5" + goods.getPrice());
            ImageView goodsImg=(ImageView)convertView.findViewById(R.id.shop_goods_listitem_img);
            // Glide shows the placeholder icon until the image is loaded.
            Glide.with(context).load(goods.getDefault_img()).placeholder(R.mipmap.shop_goods_icon).into(goodsImg);

            final ImageView add=(ImageView)convertView.findViewById(R.id.shop_goods_listitem_add);
            final TextView addNum=(TextView)convertView.findViewById(R.id.shop_goods_listitem_addnum);
            final TextView deleteNum=(TextView)convertView.findViewById(R.id.shop_goods_listitem_deletenum);
            final TextView num=(TextView)convertView.findViewById(R.id.shop_goods_listitem_num);
            final LinearLayout numLayout=(LinearLayout)convertView.findViewById(R.id.shop_goods_listitem_num_layout);
            // A count of 0 shows only the add button; any other count hides it and shows the
            // quantity controls with the number. Both branches set both visibilities, so a
            // recycled row never keeps the previous item's state.
            int number=goods.getCount();
            if(number==0){
                add.setVisibility(View.VISIBLE);
                numLayout.setVisibility(View.GONE);
            }else{
                add.setVisibility(View.GONE);
                numLayout.setVisibility(View.VISIBLE);
                num.setText(""+number);
            }
            // The first add uses NoDoubleClickListener against repeated taps; the plus and minus
            // buttons use plain listeners. Visibility is switched before the activity is told, and
            // the number shown is rewritten only when the row is drawn again.
            add.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    add.setVisibility(View.GONE);
                    numLayout.setVisibility(View.VISIBLE);
                    context.addGoods(goods);
                }
            });
            addNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.addGoods(goods);
                }
            });
            deleteNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Decides from the number currently shown, not from the item. At "1" the row
                    // switches back to the add button before reduceGoods runs; at "3" only
                    // reduceGoods runs. parseInt throws if the text is not an integer.
                    if(Integer.parseInt(num.getText().toString())<=1){
                        add.setVisibility(View.VISIBLE);
                        numLayout.setVisibility(View.GONE);
                    }
                    context.reduceGoods(goods);
                }
            });
        }
        return convertView;
    }
}
