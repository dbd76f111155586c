/*
 * Lists the promotions applied to an order, one row per UserOrderDetailBean.DataBean.Activities
 * entry. It chooses an icon, a name and an amount text by acty_type_id. The fee passed to the
 * constructor is used only for type 2 rows, which take their amount from it instead of from the
 * entry.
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
import com.bralemex.canteen.canteenuser.bean.UserOrderDetailBean;
import com.bralemex.canteen.canteenuser.utils.intent.DebugUtil;

import java.text.DecimalFormat;
import java.util.List;

public class OrderDetailActivitysAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private BaseActivity activity;
    private List<UserOrderDetailBean.DataBean.Activities> lists;
    /**
     * Amount shown on type 2 rows with two decimals, e.g. 3.5 shows as "-¥3.50".
     */
    private float fee;

    public OrderDetailActivitysAdapter(BaseActivity activity, List<UserOrderDetailBean.DataBean.Activities> lists,float fee) {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.lists = lists;
        this.fee = fee;
    }

    @Override
    public int getCount() {
        // lists must not be null, since its size is read directly; an empty list yields 0 rows.
        return lists.size()>0?lists.size():0;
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

        ViewHolder holder = null;
        // Each row is inflated anew; recycled views are not reused
        if (true) {
            convertView = inflater.inflate(R.layout.layout_orderdetail_activitys_item, null);
            holder = new ViewHolder();
            holder.tv_activity_name = convertView.findViewById(R.id.tv_activity_name);
            holder.iv_activity_img = convertView.findViewById(R.id.iv_activity_img);
            holder.tv_activity_avtv_mfun_less = convertView.findViewById(R.id.tv_activity_avtv_mfun_less);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DebugUtil.error("dev"+fee+"==");
        // The four checks are separate ifs on the same id. Ids outside 1 to 4 leave the freshly
        // inflated row as the layout defines it, and types 1 and 3 put "-¥" before the entry's
        // avtv_mfun_less.
        if (lists.get(position).getActy_type_id()==1){
            holder.iv_activity_img.setImageResource(R.mipmap.minus);
            holder.tv_activity_name.setText(lists.get(position).getActy_name());
            holder.tv_activity_avtv_mfun_less.setText("-¥"+lists.get(position).getAvtv_mfun_less());

        }
        if (lists.get(position).getActy_type_id()==2){
            holder.iv_activity_img.setImageResource(R.mipmap.activitys_exempt);
            holder.tv_activity_name.setText(lists.get(position).getActy_name());
            holder.tv_activity_avtv_mfun_less.setText("-¥"+new DecimalFormat("0.00").format(fee));
        }
        if (lists.get(position).getActy_type_id()==3){
            holder.iv_activity_img.setImageResource(R.mipmap.activitys_new);
            // Entries with actv_own 1 get "(平台)" appended to the name. Values other than 0 or 1
            // leave the name as inflated.
            if (lists.get(position).getActv_own()==1){
                holder.tv_activity_name.setText(lists.get(position).getActy_name()+"(平台)");
            }
            if (lists.get(position).getActv_own()==0){
                holder.tv_activity_name.setText(lists.get(position).getActy_name());
            }
            holder.tv_activity_avtv_mfun_less.setText("-¥"+lists.get(position).getAvtv_mfun_less());

        }
        if (lists.get(position).getActy_type_id()==4){
            holder.iv_activity_img.setImageResource(R.mipmap.activitys_give);
            holder.tv_activity_name.setText(lists.get(position).getActy_name());
            // Type 4 shows avtv_mfun_less as it is, without the "-¥" prefix the other types add.
            holder.tv_activity_avtv_mfun_less.setText(lists.get(position).getAvtv_mfun_less());
        }


        return convertView;
    }

    /**
     * Plain holder filled by findViewById in getView and stored as the row's tag.
     */
    private class ViewHolder {
        TextView tv_activity_name,tv_activity_avtv_mfun_less;
        ImageView iv_activity_img;
    }
}
