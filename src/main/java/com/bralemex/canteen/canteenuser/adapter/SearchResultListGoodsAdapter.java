/*
 * Shows one shop's goods from a search result as list rows with an image, a name and a price, and
 * opens that shop's home screen when a row is tapped. Every row shares one shop bean, which
 * supplies the canteen id and the business flag for the tap. Each goods item adds its own two
 * category ids.
 */
package com.bralemex.canteen.canteenuser.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.BaseActivity;
import com.bralemex.canteen.canteenuser.activity.ShopHomeActivity;
import com.bralemex.canteen.canteenuser.bean.SearchResultBean;

import java.util.List;

//店铺商品列表
public class SearchResultListGoodsAdapter extends BaseAdapter {


    private BaseActivity activity;
    private List<SearchResultBean.DataBean.GoodsBean> goodsList;
    private LayoutInflater inflater;
    /**
     * The shop that owns every row; its canteen id and business flag go with the tap on any row.
     */
    private SearchResultBean.DataBean shopBean;
    private String city_name;

    /**
     * Keeps a reference to the caller's list, not a copy, so later changes to it show after
     * notifyDataSetChanged.
     */
    public SearchResultListGoodsAdapter(BaseActivity activity, List<SearchResultBean.DataBean.GoodsBean> list, SearchResultBean.DataBean shopBean,String cityname) {
        this.activity = activity;
        this.goodsList = list;
        this.shopBean = shopBean;
        inflater = activity.getLayoutInflater();
        city_name=cityname;

    }

    @Override
    public int getCount() {
        // Gives the list size, so an empty list shows no rows.
        return goodsList.size() > 0 ? goodsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (viewHolder == null) {
            convertView = inflater.inflate(R.layout.layout_search_list_goods_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_default_img = (ImageView) convertView.findViewById(R.id.iv_default_img);
            viewHolder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An empty image URL skips Glide, so the image view keeps whatever the layout set.
        if (!TextUtils.isEmpty(goodsList.get(position).getDefault_img())) {
            Glide.with(activity).load(goodsList.get(position).getDefault_img()).placeholder(R.mipmap.goods_bg).into(viewHolder.iv_default_img);
        }
        viewHolder.tv_goods_name.setText(TextUtils.isEmpty(goodsList.get(position).getGoods_name()) ? "" : goodsList.get(position).getGoods_name());
        // The price gets a ¥ prefix, so "12.5" shows as "¥12.5". An empty price shows as blank
        // text.
        viewHolder.tv_price.setText(TextUtils.isEmpty( goodsList.get(position).getPrice()) ? "" : "¥" + goodsList.get(position).getPrice());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ShopHomeActivity.class);
                // Uses the same "cantentId" key that the order list sends when it opens the shop
                // page.
                intent.putExtra("cantentId", shopBean.getCanteen_id());
                // The category ids come from the tapped goods item, not from the shop, so each row
                // opens the shop at its own category.
                intent.putExtra("cate_id", goodsList.get(position).getCate_id());
                intent.putExtra("category_id", goodsList.get(position).getCategory_id());
                intent.putExtra("isbus", shopBean.getIs_businessing());// 店铺是否营业
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private ImageView iv_default_img;
        private TextView tv_goods_name;
        private TextView tv_price;
    }

}
