/*
 * Fills a ListView with the goods lines of one order, one row per OrderBean in the list it was
 * given. getView reuses a recycled row when the ListView offers one. It keeps that row's three
 * TextViews in a ViewHolder stored as the row's tag, so only newly inflated rows are searched.
 * Every call then rewrites all three texts from the bean at that position.
 */
package com.bralemex.canteen.canteenuser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.BaseActivity;
import com.bralemex.canteen.canteenuser.bean.UserOrderDetailBean;

import java.util.List;

/**
 * The goods of an order in its detail tab: one row per goods with name, count and price.
 */
public class OrderDetailGoodsAdapter extends BaseAdapter {
    /**
     * Taken from the activity once, so every row is inflated with the activity's context.
     */
    private LayoutInflater inflater;
    private List<UserOrderDetailBean.DataBean.OrderBean> lists;

    public OrderDetailGoodsAdapter(BaseActivity activity, List<UserOrderDetailBean.DataBean.OrderBean> lists) {
        this.inflater = activity.getLayoutInflater();
        this.lists = lists;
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
        // The position serves as the id, so an id is not tied to any particular goods line.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle. Otherwise the holder is read back
        // from the row's tag, with no lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order_detail_goods, parent, false);
            holder = new ViewHolder();
            holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_order_goods_name);
            holder.tv_goods_count = (TextView) convertView.findViewById(R.id.tv_order_goods_count);
            holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_order_goods_price);
            // Stores the holder on the row so that later calls reusing this row skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserOrderDetailBean.DataBean.OrderBean orderBean = lists.get(position);
        holder.tv_goods_name.setText("" + orderBean.getGoods_name());
        // The count gets an x prefix, e.g. 3 is shown as x3.
        holder.tv_goods_count.setText("x" + orderBean.getCount());
        // All three texts are set on every call, so a recycled row never keeps the previous line's
        // values.
        holder.tv_goods_price.setText("¥" + orderBean.getPrice());
        return convertView;
    }

    private class ViewHolder {
        TextView tv_goods_name, tv_goods_count, tv_goods_price;
    }
}
