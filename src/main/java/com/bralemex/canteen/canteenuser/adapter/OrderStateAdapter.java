/*
 * Lists an order's status history as timeline rows, newest first. The constructor sorts the data
 * bean's status list in place by create_time, descending. After the sort, positions in getView
 * follow that order, and the last position holds the oldest entry. Each row takes its icon, title,
 * detail text and visibility from the entry's numeric status code. For status 30, the delivery
 * details come from the sender block of the same bean.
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
import com.bralemex.canteen.canteenuser.bean.UserOrderStateBean;
import com.bralemex.canteen.canteenuser.utils.CommonUtils;
import com.bralemex.canteen.canteenuser.utils.intent.DebugUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderStateAdapter extends BaseAdapter {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private UserOrderStateBean.DataBean dataBean;

    /**
     * The status list must hold at least one entry, because its first element is read for logging
     * both before and after sorting. Sorting reorders the bean's own list, so any other holder of
     * that list sees the new order.
     */
    public OrderStateAdapter(BaseActivity activity, UserOrderStateBean.DataBean dataBean) {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.dataBean = dataBean;
        DebugUtil.error(dataBean.getOrder_status().get(0).getOrder_status() + "=");
        ListSort(dataBean.getOrder_status());
        DebugUtil.error(dataBean.getOrder_status().get(0).getOrder_status() + "=");
    }

    @Override
    public int getCount() {
        // Row count is the status list size, so an empty list gives zero rows.
        return dataBean.getOrder_status().size() > 0 ? dataBean.getOrder_status().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataBean.getOrder_status().get(position);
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
            convertView = inflater.inflate(R.layout.layout_order_state_item, null);
            holder = new ViewHolder();
            holder.iv_order_state_img = (ImageView) convertView.findViewById(R.id.iv_order_state_img);
            holder.tv_order_state_title = (TextView) convertView.findViewById(R.id.tv_order_state_title);
            holder.tv_order_state_time = (TextView) convertView.findViewById(R.id.tv_order_state_time);
            holder.tv_order_state_info = (TextView) convertView.findViewById(R.id.tv_order_state_info);
            holder.tv_order_state_shipinfo = (TextView) convertView.findViewById(R.id.tv_order_state_shipinfo);
            holder.v_heng = convertView.findViewById(R.id.v_heng);
            holder.v_shu = convertView.findViewById(R.id.v_shu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //根据订单状态设置图标


        if (dataBean.getOrder_status().get(position).getOrder_status() == 40) {
            holder.iv_order_state_img.setImageResource(R.mipmap.order_state_finish);
            holder.tv_order_state_info.setVisibility(View.GONE);
            holder.tv_order_state_shipinfo.setVisibility(View.GONE);
            holder.tv_order_state_title.setText("订单完成");
        } else {
            holder.iv_order_state_img.setImageResource(R.mipmap.order_state_unfinish);
        }


        // create_time is in seconds and is multiplied by 1000L to give milliseconds. The long
        // literal keeps the multiplication in long arithmetic.
        holder.tv_order_state_time.setText(CommonUtils.getSimpleDate("MM月dd日 HH：mm", dataBean.getOrder_status().get(position).getCreate_time() * 1000L));

        // After the descending sort, the last row is the oldest entry, so it gets the
        // submitted-order title and its connector lines are hidden. This runs before the status
        // chain, so a matching status below replaces the title. For example, a last entry with
        // status 0 ends up reading 订单已生成，等待付款.
        if (position == (dataBean.getOrder_status().size() - 1)) {
            holder.tv_order_state_title.setText("订单已提交");
            holder.v_shu.setVisibility(View.GONE);
            holder.v_heng.setVisibility(View.GONE);
        }



        // Codes 0, 20, 30, -15/-25, -20/-30 and 120/130 each set the title and the detail texts. A
        // code that none of them matches, such as 40, keeps what was set above.
        if (dataBean.getOrder_status().get(position).getOrder_status() == 0) {
            holder.tv_order_state_info.setVisibility(View.GONE);
            holder.tv_order_state_shipinfo.setVisibility(View.GONE);
            holder.tv_order_state_title.setText("订单已生成，等待付款");
        } else if (dataBean.getOrder_status().get(position).getOrder_status() == 20) {
            holder.tv_order_state_info.setVisibility(View.GONE);
            holder.tv_order_state_shipinfo.setVisibility(View.GONE);
            holder.tv_order_state_title.setText("支付成功，待配送");
        } else if (dataBean.getOrder_status().get(position).getOrder_status() == 30) {
            holder.tv_order_state_info.setVisibility(View.VISIBLE);
            holder.tv_order_state_shipinfo.setVisibility(View.VISIBLE);
            holder.tv_order_state_title.setText("商品配送中");
            // Delivery rows read the expected minutes, sender name and phone from the bean's
            // order_senders object, not from the status entry.
            holder.tv_order_state_info.setText("由商家配送，预计" + dataBean.getOrder_senders().getCanteen_senders_time() + "分钟内送达");
            holder.tv_order_state_shipinfo.setText("配送员：" + dataBean.getOrder_senders().getCanteen_senders_name() + "，电话：" + dataBean.getOrder_senders().getCanteen_senders_phone());
        } else if (dataBean.getOrder_status().get(position).getOrder_status() == -15 || dataBean.getOrder_status().get(position).getOrder_status() == -25) {
            holder.tv_order_state_info.setVisibility(View.VISIBLE);
            holder.tv_order_state_shipinfo.setVisibility(View.GONE);
            holder.tv_order_state_title.setText("退款申请已提交");
            // -15 and -25 share the refund-requested title but show different detail texts.
            if (dataBean.getOrder_status().get(position).getOrder_status() == -15) {
                holder.tv_order_state_info.setText("如商家10-15分钟内未处理，款项将自动退回至付款帐户。");

            } else if (dataBean.getOrder_status().get(position).getOrder_status() == -25) {
                holder.tv_order_state_info.setText("请耐心等待商家处理，如有问题请及时致电商家客服。");
            }
        } else if (dataBean.getOrder_status().get(position).getOrder_status() == -20 || dataBean.getOrder_status().get(position).getOrder_status() == -30) {
            holder.tv_order_state_info.setVisibility(View.VISIBLE);
            holder.tv_order_state_shipinfo.setVisibility(View.GONE);
            holder.tv_order_state_title.setText("退款成功");
            holder.tv_order_state_info.setText("您的退款请求已成功提交到银行，预计1-15个工作日到帐，请注意查收。");
        } else if (dataBean.getOrder_status().get(position).getOrder_status() == 120 || dataBean.getOrder_status().get(position).getOrder_status() == 130) {
            holder.tv_order_state_info.setVisibility(View.VISIBLE);
            holder.tv_order_state_shipinfo.setVisibility(View.GONE);
            holder.tv_order_state_title.setText("拒绝退款");
            holder.tv_order_state_info.setText("商家已拒绝退款，如有疑问请致电商家客服。");
        }

        return convertView;
    }

    /**
     * Holds the child views of one row, found when the row is inflated.
     */
    private class ViewHolder {
        private ImageView iv_order_state_img;
        private TextView tv_order_state_title;
        private TextView tv_order_state_time;
        private TextView tv_order_state_info;
        private TextView tv_order_state_shipinfo;
        private View v_shu;
        private View v_heng;
    }


    //排序
    private static void ListSort(List<UserOrderStateBean.DataBean.OrderStateStatusBean> statusList) {
        // Sorts in place so that a later create_time comes first: a gives -1 when newer than b, 1
        // when older, and 0 on equal times. If reading a time throws, the exception is printed and
        // the pair is treated as equal. For example, times 100, 300, 200 end up as 300, 200, 100.
        Collections.sort(statusList, new Comparator<UserOrderStateBean.DataBean.OrderStateStatusBean>() {
            public int compare(UserOrderStateBean.DataBean.OrderStateStatusBean a, UserOrderStateBean.DataBean.OrderStateStatusBean b) {
                int ret = 0;
                try {
                    if (a.getCreate_time() > b.getCreate_time()) {
                        ret = -1;
                    } else if (a.getCreate_time() < b.getCreate_time()) {
                        ret = 1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return ret;
            }
        });
    }


}
