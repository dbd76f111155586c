/*
 * Shows the places found by an address search in a ListView, one row per SearchAddressBean with
 * its title and address. The list is read on every call, so changes made to it show up once the
 * adapter is notified.
 */
package com.bralemex.canteen.canteenuser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.bean.SearchAddressBean;

import java.util.ArrayList;

/**
 * The places found for an address search: the place's title and its address on each row.
 */
public class SearchAddressAdapter extends BaseAdapter {

    private Context context;
    // Kept by reference: the activity refills it and calls notifyDataSetChanged().
    private ArrayList<SearchAddressBean> lists;

    public SearchAddressAdapter(Context context, ArrayList<SearchAddressBean> lists) {
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, and only when there is no row to recycle; a recycled row
            // keeps its views and only its texts change.
            convertView = View.inflate(context, R.layout.item_search_address, null);
        }
        SearchAddressBean addressBean = lists.get(position);
        // Looked up on every call because the row keeps no holder.
        TextView title = (TextView) convertView.findViewById(R.id.search_address_item_title);
        TextView address = (TextView) convertView.findViewById(R.id.search_address_item_address);
        title.setText(addressBean.getTitle());
        address.setText(addressBean.getAddress());
        return convertView;
    }
}
