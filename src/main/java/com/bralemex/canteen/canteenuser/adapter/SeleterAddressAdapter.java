/*
 * Fills a list of saved delivery addresses with one row per AddressBean, showing the full address,
 * the consignee, sex and mobile number. Each call to getView reads the caller's list by position.
 */
package com.bralemex.canteen.canteenuser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.bean.AddressBean;

import java.util.ArrayList;

public class SeleterAddressAdapter extends BaseAdapter {

	// 上下文
	private Context context;
	// 数据源
	private ArrayList<AddressBean> lists;

	/**
	 * Private, so the adapter can only be built with a context and a list.
	 */
	private SeleterAddressAdapter() {
	}

	public SeleterAddressAdapter(Context context, ArrayList<AddressBean> mMyAddress) {
		this.context = context;
		this.lists = mMyAddress;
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
		// A recycled row is reused and only a missing one is inflated. The text views are looked
		// up again on every call.
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.layout_addresslist_item, null);
		}
		AddressBean addressBean =lists.get(position);
		TextView address = (TextView) convertView.findViewById(R.id.address_listitem_address);
		TextView name = (TextView) convertView.findViewById(R.id.address_listitem_name);
		TextView sex = (TextView) convertView.findViewById(R.id.address_listitem_sex);
		TextView mobile = (TextView) convertView.findViewById(R.id.address_listitem_mobile);
		// Joins the four address parts with no separator, so city "A", zone "B", address "C" and
		// number "5" show as "ABC5". A null part prints as "null".
		address.setText(addressBean.getCity() + addressBean.getZone() + addressBean.getAddress() + addressBean.getHouse_number());
		name.setText(addressBean.getConsignee());
		sex.setText(addressBean.getSex());
		mobile.setText(addressBean.getMobile());

		return convertView;
	}

}
