/*
 * Shows a shop's promotional activities as rows, each an icon and a name taken from one ActiveBean
 * in the given list.
 */
package com.bralemex.canteen.canteenuser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.BaseActivity;
import com.bralemex.canteen.canteenuser.bean.SearchResultBean;

import java.util.List;

public class SearchResultListActivityAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SearchResultBean.DataBean.ActiveBean> activeList;
    private BaseActivity activity;

    public SearchResultListActivityAdapter(BaseActivity activity, List<SearchResultBean.DataBean.ActiveBean> activeList) {
        this.activity = activity;
        this.activeList = activeList;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // Row count equals the list size, so an empty list gives zero rows.
        return activeList.size() > 0 ? activeList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return activeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (null == holder) {
            // Inflates a new row with no parent and stores its icon and name views in a ViewHolder
            // set as the row's tag.
            convertView = inflater.inflate(R.layout.layout_search_list_active_item, null);
            holder = new ViewHolder();
            holder.iv_activity_img = (ImageView) convertView.findViewById(R.id.iv_activity_img);
            holder.tv_activity_name = (TextView) convertView.findViewById(R.id.tv_activity_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //根据活动类型设置图标
        if (activeList.get(position).getId() == 1) {
            holder.iv_activity_img.setImageResource(R.mipmap.activitys_minus);
        }
        if (activeList.get(position).getId() == 2) {
            holder.iv_activity_img.setImageResource(R.mipmap.activitys_exempt);
        }
        if (activeList.get(position).getId() == 3) {
            holder.iv_activity_img.setImageResource(R.mipmap.activitys_new);
        }
        if (activeList.get(position).getId() == 4) {
            holder.iv_activity_img.setImageResource(R.mipmap.activitys_give);
        }
        // The name text is set on every row, whatever the id.
        holder.tv_activity_name.setText(activeList.get(position).getActy_name());

        return convertView;
    }

    /**
     * Holds the two child views of one activity row.
     */
    private class ViewHolder {
        private ImageView iv_activity_img;
        private TextView tv_activity_name;
    }
}
