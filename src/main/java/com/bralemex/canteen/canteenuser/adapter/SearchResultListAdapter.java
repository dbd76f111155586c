/*
 * Builds each row of a shop search result: logo, open state, name, goods count, start price, base
 * delivery fee, distance, a nested list of promotional activities and a nested list of matching
 * goods. Tapping the row opens ShopHomeActivity for that shop and closes the current screen. With
 * no in-shop search string, a shop with more than five goods starts collapsed to its first five. A
 * label then toggles between that and the full list by building a new nested goods adapter, and
 * the label's own text records which state is showing.
 */
package com.bralemex.canteen.canteenuser.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.BaseActivity;
import com.bralemex.canteen.canteenuser.activity.ShopHomeActivity;
import com.bralemex.canteen.canteenuser.bean.SearchResultBean;
import com.bralemex.canteen.canteenuser.utils.glide.GlideRoundTransform;
import com.bralemex.canteen.canteenuser.view.MyListView;
import com.bralemex.canteen.canteenuser.view.Tools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchResultListAdapter extends BaseAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private List<SearchResultBean.DataBean> lists;
    /**
     * When empty, goods lists with more than five entries are cut to five and get the toggle
     * label; otherwise every goods entry is listed.
     */
    private String search_inshop;
    /**
     * Passed unchanged to every nested goods adapter.
     */
    private String city_name;

    public SearchResultListAdapter(BaseActivity activity, List<SearchResultBean.DataBean> lists, String search_inshop, String city_name) {
        this.activity = activity;
        this.lists = lists;
        inflater = activity.getLayoutInflater();
        this.search_inshop = search_inshop;
        this.city_name = city_name;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (null == holder) {
            // Inflates a new row with no parent and keeps its child views in a ViewHolder set as
            // the row's tag.
            convertView = inflater.inflate(R.layout.layout_searchresult_item, null);
            holder = new ViewHolder();
            holder.ll_item1 = (LinearLayout) convertView.findViewById(R.id.ll_item1);
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.tv_canteenname = (TextView) convertView.findViewById(R.id.tv_canteenname);
            holder.tv_goods_num = (TextView) convertView.findViewById(R.id.tv_goods_num);
            holder.iv_isbusiness = (ImageView) convertView.findViewById(R.id.iv_isbusiness);
            holder.tv_start_price = (TextView) convertView.findViewById(R.id.tv_start_price);
            holder.tv_first_weight_price = (TextView) convertView.findViewById(R.id.tv_first_weight_price);
            holder.tv_radius = (TextView) convertView.findViewById(R.id.tv_radius);
            holder.mlv_active = (MyListView) convertView.findViewById(R.id.mlv_active);
            holder.mlv_goods = (MyListView) convertView.findViewById(R.id.mlv_goods);
            holder.searchresult_listitem_moretext = (TextView) convertView.findViewById(R.id.searchresult_listitem_moretext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener reads the shop at this row's final position and passes its canteen id and
        // business flag under the keys cantentId and isbus. finish() then closes the current
        // screen after starting the shop screen.
        holder.ll_item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ShopHomeActivity.class);
                intent.putExtra("cantentId", lists.get(position).getCanteen_id());
                intent.putExtra("isbus", lists.get(position).getIs_businessing());
                activity.startActivity(intent);
                activity.finish();
            }
        });

        // Glide loads the logo only when its URL is non-empty, applying a GlideRoundTransform and
        // using the default shop image as placeholder. An empty logo leaves the image view as
        // inflated.
        if (!TextUtils.isEmpty(lists.get(position).getLogo())) {
            Glide.with(activity).load(lists.get(position).getLogo()).transform(new GlideRoundTransform(activity)).placeholder(R.mipmap.shop_defatl_image).into(holder.iv_logo);
        }

        //判断商家是否在营业
        if (lists.get(position).getIs_businessing() == 1) {
            holder.iv_isbusiness.setSelected(true);
        } else if (lists.get(position).getIs_businessing() == 0) {
            holder.iv_isbusiness.setSelected(false);
        }

        // Falls back to an empty name when the shop name is null or empty.
        holder.tv_canteenname.setText(TextUtils.isEmpty(lists.get(position).getCanteen_name()) ? "" : lists.get(position).getCanteen_name());
        holder.tv_goods_num.setText(TextUtils.isEmpty(lists.get(position).getGoods_num() + "") ? "" : lists.get(position).getGoods_num() + "件商品");

        holder.tv_start_price.setText(TextUtils.isEmpty(lists.get(position).getStart_price() + "") ? "" : "起送¥" + lists.get(position).getStart_price());
        holder.tv_first_weight_price.setText(TextUtils.isEmpty(lists.get(position).getFirst_weight_price()) ? "" : "基础运费¥" + lists.get(position).getFirst_weight_price());

        // Radius is shown in metres below 1000 and in kilometres with one decimal from 1000 up.
        // For example, 1530 becomes 1.53 and displays 距离1.5km, while 800 displays 距离800m.
        if (!TextUtils.isEmpty(lists.get(position).getRadius() + "")) {
            if (lists.get(position).getRadius() >= 1000) {
                DecimalFormat df = new DecimalFormat("######0.0");
                holder.tv_radius.setText("距离" + df.format(lists.get(position).getRadius() / 1000.00) + "km");
            } else {
                holder.tv_radius.setText("距离" + lists.get(position).getRadius() + "m");
            }
        } else {
            holder.tv_radius.setText("距离0m");
        }

        //判断活动列表是否为空，不为空显示活动
        if (lists.get(position).getActive() != null && lists.get(position).getActive().size() > 0) {
            SearchResultListActivityAdapter searchResultListActivityAdapter = new SearchResultListActivityAdapter(activity, Tools.getActivityList(lists.get(position).getActive()));
            holder.mlv_active.setAdapter(searchResultListActivityAdapter);
        }


        //商品列表设置商品
        if (TextUtils.isEmpty(lists.get(position).getGoods_num() + "") || lists.get(position).getGoods_num() <= 0) {

        } else {
            if (TextUtils.isEmpty(search_inshop)) {

                // More than five goods are cut to the first five, and the label shows 查看更多 with
                // the goods_num total and a pull-down arrow. Five or fewer are listed in full and
                // the label is hidden.
                if (lists.get(position).getGoods().size() > 5) {

                    List<SearchResultBean.DataBean.GoodsBean> datas = new ArrayList<>();
                    // subList returns a view backed by the shop's goods list, not a separate copy.
                    datas = lists.get(position).getGoods().subList(0, 5);

                    SearchResultListGoodsAdapter goodsAdapter = new SearchResultListGoodsAdapter(activity, datas, lists.get(position), city_name);
                    holder.mlv_goods.setAdapter(goodsAdapter);

                    holder.searchresult_listitem_moretext.setText("查看更多(" + lists.get(position).getGoods_num() + ")");
                    Drawable dra = activity.getResources().getDrawable(R.mipmap.img_pulldown);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first.
                    dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
                    holder.searchresult_listitem_moretext.setCompoundDrawables(null, null, dra, null);

                    holder.searchresult_listitem_moretext.setVisibility(View.VISIBLE);
                } else {
                    SearchResultListGoodsAdapter goodsAdapter = new SearchResultListGoodsAdapter(activity, lists.get(position).getGoods(), lists.get(position), city_name);
                    holder.mlv_goods.setAdapter(goodsAdapter);

                    holder.searchresult_listitem_moretext.setVisibility(View.GONE);

                }
            } else {
                // With an in-shop search string, every goods entry is listed and the toggle label
                // is hidden.
                SearchResultListGoodsAdapter goodsAdapter = new SearchResultListGoodsAdapter(activity, lists.get(position).getGoods(), lists.get(position), city_name);
                holder.mlv_goods.setAdapter(goodsAdapter);

                holder.searchresult_listitem_moretext.setVisibility(View.GONE);
            }
        }


        // The anonymous listener can only capture effectively final locals, so the reassigned
        // holder is copied into a final variable here.
        final ViewHolder finalHolder = holder;
        holder.searchresult_listitem_moretext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text decides the direction. 查看更多(N) has at least seven characters, so
                // it expands to the full list and switches to 收起 with a pull-up arrow. 收起 has two
                // characters, so it collapses back to the first five and restores the count label.
                String label = finalHolder.searchresult_listitem_moretext.getText().toString();
                if (label.length() >= 4) {

                    SearchResultListGoodsAdapter goodsAdapter = new SearchResultListGoodsAdapter(activity, lists.get(position).getGoods(), lists.get(position), city_name);
                    finalHolder.mlv_goods.setAdapter(goodsAdapter);

                    finalHolder.searchresult_listitem_moretext.setText("收起");
                    Drawable dra = activity.getResources().getDrawable(R.mipmap.img_pullup);
                    dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
                    finalHolder.searchresult_listitem_moretext.setCompoundDrawables(null, null, dra, null);
                } else if (label.length() >= 2) {

                    List<SearchResultBean.DataBean.GoodsBean> datas = new ArrayList<>();
                    // Collapsing takes subList(0, 5), which needs at least five goods. The expand
                    // label is set earlier only when a shop has more than five.
                    datas = lists.get(position).getGoods().subList(0, 5);

                    SearchResultListGoodsAdapter goodsAdapter = new SearchResultListGoodsAdapter(activity, datas, lists.get(position), city_name);
                    finalHolder.mlv_goods.setAdapter(goodsAdapter);

                    finalHolder.searchresult_listitem_moretext.setText("查看更多(" + lists.get(position).getGoods_num() + ")");
                    Drawable dra = activity.getResources().getDrawable(R.mipmap.img_pulldown);
                    dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
                    finalHolder.searchresult_listitem_moretext.setCompoundDrawables(null, null, dra, null);
                }

            }
        });

        return convertView;
    }

    /**
     * Holds the child views of one search result row, found once when the row is inflated.
     */
    private class ViewHolder {
        private LinearLayout ll_item1;
        private ImageView iv_logo;
        private ImageView iv_isbusiness;
        private MyListView mlv_active;
        private TextView tv_canteenname;
        private TextView tv_goods_num;
        private TextView tv_start_price;
        private TextView tv_first_weight_price;
        private TextView tv_radius;
        private MyListView mlv_goods;
        private TextView searchresult_listitem_moretext;
    }
}
