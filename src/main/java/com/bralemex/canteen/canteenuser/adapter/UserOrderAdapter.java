/*
 * Binds the user's orders to RecyclerView rows. onBindViewHolder reads each order's status, and
 * for status 50 also its refund flag, to pick the label, the refund tag and which buttons show.
 * Taps either open another screen (payment, shop or order detail) or call updateOrderStatus. That
 * method signs the request, posts it on an IO thread and, back on the main thread, removes the
 * matching order from the shared list. It then swaps the empty image and the list view when no
 * order is left. The list belongs to the caller and is changed in place.
 */
package com.bralemex.canteen.canteenuser.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.SeleterPayMode;
import com.bralemex.canteen.canteenuser.activity.ShopHomeActivity;
import com.bralemex.canteen.canteenuser.activity.UserOrderActivity;
import com.bralemex.canteen.canteenuser.activity.UserOrderDetailActivity;
import com.bralemex.canteen.canteenuser.bean.BaseBean;
import com.bralemex.canteen.canteenuser.bean.UserOrderBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.bralemex.canteen.canteenuser.utils.intent.DebugUtil;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;

import java.util.List;
import java.util.TreeMap;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists the user's orders. Each row's label, refund tag and buttons follow its order_status. Each
 * action posts a new status and removes the row once the server accepts it.
 */
public class UserOrderAdapter extends RecyclerView.Adapter<UserOrderAdapter.ViewHolder> {
    /**
     * Used as the context for dialogs, intents and Glide, and its showError handles failed
     * requests.
     */
    private UserOrderActivity activity;
    /**
     * The caller's list; updateOrderStatus removes entries from it directly.
     */
    private List<UserOrderBean.DataBean> data;

    /**
     * Shown in place of the list once the last order has been removed.
     */
    private ImageView iv_empty;
    private XRecyclerView xr_order_under;

    public UserOrderAdapter(UserOrderActivity activity,
                            List<UserOrderBean.DataBean> data,
                            ImageView iv_empty,
                            XRecyclerView xr_order_under
    ) {
        this.data = data;
        this.activity = activity;
        this.iv_empty = iv_empty;
        this.xr_order_under = xr_order_under;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public UserOrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.userorder_item, parent, false);

        // The view is inflated with the parent but not attached, so the RecyclerView supplies the
        // layout params.
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element


        holder.tv_canteenname.setText(!TextUtils.isEmpty(data.get(position).getCanteen_name()) ? data.get(position).getCanteen_name() : "");
        if (!TextUtils.isEmpty(data.get(position).getOrder_status() + "")) {

            // Status 20 shows "awaiting delivery" with no buttons. Status 0 shows "awaiting
            // payment" with Pay and Cancel. Status 30 shows "delivering" with "confirm receipt".
            // Each branch sets the visibility of every button it uses, because holders are
            // recycled.
            if (data.get(position).getOrder_status() == 20) {
                holder.tv_orderstate.setText("待配送");
                holder.bt_state.setVisibility(View.GONE);
                holder.bt_cancel_order.setVisibility(View.GONE);
                holder.tv_refund_state.setVisibility(View.GONE);
            } else if (data.get(position).getOrder_status() == 0) {
                holder.tv_orderstate.setText("待付款");
                holder.bt_state.setVisibility(View.VISIBLE);
                holder.bt_cancel_order.setVisibility(View.VISIBLE);
                holder.bt_state.setText("付款");
                holder.tv_refund_state.setVisibility(View.GONE);

            } else if (data.get(position).getOrder_status() == 30) {
                holder.tv_orderstate.setText("配送中");
                holder.bt_state.setVisibility(View.VISIBLE);
                holder.bt_cancel_order.setVisibility(View.GONE);
                holder.bt_state.setText("确认收货");
                holder.tv_refund_state.setVisibility(View.GONE);
            } else if (data.get(position).getOrder_status() == 40 || (data.get(position).getOrder_status() == 50 && data.get(position).getApply_for_refund() != 2)) {
                holder.tv_orderstate.setText("已完成");
                holder.bt_state.setVisibility(View.VISIBLE);
                holder.bt_cancel_order.setVisibility(View.GONE);
                holder.bt_state.setText("删除订单");
                holder.tv_refund_state.setVisibility(View.GONE);
            } else if (data.get(position).getOrder_status() == -20 || data.get(position).getOrder_status() == -30 || (data.get(position).getOrder_status() == 50 && data.get(position).getApply_for_refund() == 2)) {
                holder.tv_orderstate.setText("已完成");
                holder.bt_cancel_order.setVisibility(View.GONE);
                holder.tv_refund_state.setVisibility(View.VISIBLE);
                holder.tv_refund_state.setText("退款完成");
                holder.bt_state.setVisibility(View.VISIBLE);
                holder.bt_state.setText("删除订单");

            } else if (data.get(position).getOrder_status() == -15 || data.get(position).getOrder_status() == -25) {
                // Refund-pending statuses keep the stage label of the status they came from: -15
                // reads as awaiting delivery and -25 as delivering. The tag reads "refunding" and
                // the right button offers to cancel the refund.
                if (data.get(position).getOrder_status() == -15)
                    holder.tv_orderstate.setText("待配送");
                if (data.get(position).getOrder_status() == -25)
                    holder.tv_orderstate.setText("配送中");

                holder.bt_cancel_order.setVisibility(View.GONE);
                holder.tv_refund_state.setVisibility(View.VISIBLE);
                holder.tv_refund_state.setText("退款中");
                holder.bt_state.setVisibility(View.VISIBLE);
                holder.bt_state.setText("取消退款");
            }
        }

        // The listener captures this binding's position, so it reads the order that was at that
        // index when the row was bound.
        holder.tv_canteenname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ShopHomeActivity.class);
                intent.putExtra("cantentId", data.get(position).getCanteen_id());
                activity.startActivity(intent);
            }
        });

        // 取消订单，确认后将订单状态改为 -10
        holder.bt_cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel button is made visible only in the status 0 branch, so this dialog
                // belongs to unpaid orders.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("确定要取消此订单吗？");
                builder.setTitle("提示");

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling sends status -10.
                        updateOrderStatus(data.get(position).getOrder_id(), -10, "", "deletes", "");
                        // The request runs asynchronously, so the dialog closes at once and the
                        // row disappears only when the reply arrives.
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        //bt_state 右边的按钮
        holder.bt_state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right button acts on the order's current status, matching the text set
                // during binding. Status 20 matches no branch here, and its button is hidden.
                if (data.get(position).getOrder_status() == 0) {
                    Intent intent = new Intent(activity, SeleterPayMode.class);
                    DebugUtil.error(data.get(position).getOrder_id() + data.get(position).getOrder_amount());
                    intent.putExtra("orderId", data.get(position).getOrder_id() + "");
                    // The payment screen gets the order id as a string and pay_fee as the price.
                    // The same pay_fee is shown as the row amount.
                    intent.putExtra("orderPrice", data.get(position).getPay_fee());
                    activity.startActivity(intent);

                } else if (data.get(position).getOrder_status() == 30) {


                    // Confirming receipt sends status 40 with no dialog. On success the row is
                    // removed from this list rather than relabelled.
                    updateOrderStatus(data.get(position).getOrder_id(), 40, "", "deletes", "");

                } else if (data.get(position).getOrder_status() == 40 || data.get(position).getOrder_status() == 50 || data.get(position).getOrder_status() == -20 || data.get(position).getOrder_status() == -30) {

                    //删除订单
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("确定要删除此订单吗？");
                    builder.setTitle("提示");

                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deleting a finished or refunded order sends status 60.
                            updateOrderStatus(data.get(position).getOrder_id(), 60, "", "deletes", "");
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else if (data.get(position).getOrder_status() == -15 || data.get(position).getOrder_status() == -25) {
                    // Cancelling a refund restores the earlier stage: -15 becomes 20 and -25
                    // becomes 30. These calls pass apply_for_refund "0" and colum "updates"; the
                    // other actions pass "" and "deletes". The row is still removed once accepted.
                    if (data.get(position).getOrder_status() == -15)
                        updateOrderStatus(data.get(position).getOrder_id(), 20, "0", "updates", "");
                    else if (data.get(position).getOrder_status() == -25)
                        updateOrderStatus(data.get(position).getOrder_id(), 30, "0", "updates", "");
                }

            }
        });
        // 打开订单详情
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets the order id as a string, plus the telephone number
                // carried on the order.
                Intent intent = new Intent(activity, UserOrderDetailActivity.class);
                intent.putExtra("order_id", data.get(position).getOrder_id() + "");
                intent.putExtra("telephone", data.get(position).getTelephone());
                activity.startActivity(intent);
            }
        });

        // Missing values fall back to empty text so the holder's earlier row text is replaced.
        holder.tv_order_amount.setText(!TextUtils.isEmpty(data.get(position).getPay_fee()) ? "¥" + data.get(position).getPay_fee() : "");
        // The item count is wrapped as "共N件", so nums "3" shows as "共3件".
        holder.tv_nums.setText(!TextUtils.isEmpty(data.get(position).getNums()) ? "共" + data.get(position).getNums() + "件" : "");
        holder.tv_created_at.setText(!TextUtils.isEmpty(data.get(position).getCreated_at()) ? data.get(position).getCreated_at() : "");
        holder.tv_order_id.setText(!TextUtils.isEmpty(data.get(position).getOrder_id() + "") ? "订单编号：" + data.get(position).getOrder_id() : "");
        // 展示商品图片
        if (data.get(position).getGoods_img() != null) {

            // Up to three thumbnails are shown and the rest are hidden. One image fills only
            // iv_one, and two images fill iv_one and iv_two. A null or empty image list changes no
            // image view.
            if (data.get(position).getGoods_img().size() == 1) {

                holder.iv_one.setVisibility(View.VISIBLE);
                holder.iv_two.setVisibility(View.GONE);
                holder.iv_three.setVisibility(View.GONE);
                holder.tv_lue.setVisibility(View.GONE);
                Glide.with(activity).load(data.get(position).getGoods_img().get(0).getDefault_img())
                        .placeholder(R.mipmap.icon).into(holder.iv_one);
            }
            if (data.get(position).getGoods_img().size() == 2) {
                holder.iv_one.setVisibility(View.VISIBLE);
                holder.iv_two.setVisibility(View.VISIBLE);
                holder.iv_three.setVisibility(View.GONE);
                holder.tv_lue.setVisibility(View.GONE);
                Glide.with(activity).load(data.get(position).getGoods_img().get(0).getDefault_img())
                        .placeholder(R.mipmap.icon).into(holder.iv_one);
                Glide.with(activity).load(data.get(position).getGoods_img().get(1).getDefault_img())
                        .placeholder(R.mipmap.icon).into(holder.iv_two);
            }
            if (data.get(position).getGoods_img().size() >= 3) {

                holder.iv_one.setVisibility(View.VISIBLE);
                holder.iv_two.setVisibility(View.VISIBLE);
                holder.iv_three.setVisibility(View.VISIBLE);
                Glide.with(activity).load(data.get(position).getGoods_img().get(0).getDefault_img())
                        .placeholder(R.mipmap.icon).into(holder.iv_one);
                Glide.with(activity).load(data.get(position).getGoods_img().get(1).getDefault_img())
                        .placeholder(R.mipmap.icon).into(holder.iv_two);
                Glide.with(activity).load(data.get(position).getGoods_img().get(2).getDefault_img())
                        .placeholder(R.mipmap.icon).into(holder.iv_three);
                // tv_lue is hidden first and then shown only above three images. For example, five
                // images show the first three plus tv_lue.
                holder.tv_lue.setVisibility(View.GONE);

                if (data.get(position).getGoods_img().size() > 3) {
                    holder.tv_lue.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sends a signed status change for one order. On a reply with code "200" it removes that
     * order's row.
     */
    public void updateOrderStatus(final long order_id, final int order_status, final String apply_for_refund, final String colum, String remark) {
        HttpUtils httpUtils = HttpUtils.getInstance();
        // The map is the one HttpUtils hands out and is cleared first, so keys left from an
        // earlier request are neither sent nor signed.
        TreeMap<String, Object> parameter = httpUtils.getParameter();
        parameter.clear();
        parameter.put("order_id", order_id);
        parameter.put("order_status", order_status);
        parameter.put("apply_for_refund", apply_for_refund);
        parameter.put("colum", colum);
        parameter.put("remark", remark);
        parameter.put("user_id", UserInfoStorageManager.instance().getUser_id(activity));
        // The sign is computed over all the other fields and added last. Any change to the map
        // after this line would not be covered by it. The TreeMap iterates its keys in sorted
        // order.
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);

        // The call runs on an IO thread and delivers results on the main thread, so onNext can
        // change the list and views directly.
        httpUtils.getAppServer().updateOrderStatus(parameter).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request leaves the list unchanged and hands the error to the activity.
                activity.showError(e);
            }

            @Override
            public void onNext(BaseBean baseBean) {
                // The server's message is shown whatever its code, so a rejected change still
                // tells the user why.
                CustomToast.INSTANCE.showToast(activity, baseBean.getMessage());

                // The row is looked up by this reply's order id, since other rows may have been
                // acted on or removed while it was on its way.
                int row = -1;
                // The loop keeps the last index whose order id matches, and the index stays -1
                // when the order is no longer listed.
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getOrder_id() == order_id) {
                        row = i;
                    }
                }
                DebugUtil.error(row + "==");
                // The row is removed only when the server accepted the change.
                if ("200".equals(baseBean.getCode()) && data.size() > 0 && row != -1) {
                    data.remove(row);
                    UserOrderAdapter.this.notifyDataSetChanged();
                    DebugUtil.error(data.size() + "==");
                    // Removing the only order leaves a size of 0, so the empty image shows and the
                    // list hides. Otherwise the list stays visible.
                    if (data.size() == 0) {
                        iv_empty.setVisibility(View.VISIBLE);
                        xr_order_under.setVisibility(View.GONE);
                    } else if (data.size() > 0) {
                        iv_empty.setVisibility(View.GONE);
                        xr_order_under.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Reads the shared list, so the count drops as soon as updateOrderStatus removes an order.
        return data.size();
    }

/**
 * Looks up each row view once per holder so that binding only sets values.
 */
public  static  class ViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout ll_item;
    /**
     * tv_lue is the marker shown when an order has more than three goods images.
     */
    public TextView tv_orderstate,tv_canteenname,tv_order_amount,tv_nums,tv_created_at,tv_order_id,tv_lue;
    public Button bt_state,bt_cancel_order;
    public ImageView iv_one,iv_two,iv_three;
    /**
     * Shows "refund complete" or "refunding" for refund statuses and is hidden for the rest.
     */
    public TextView tv_refund_state;
    public ViewHolder(View view) {
        super(view);
        ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
        tv_canteenname = (TextView) view.findViewById(R.id.tv_canteenname);
        tv_orderstate = (TextView) view.findViewById(R.id.tv_orderstate);
        iv_one = (ImageView) view.findViewById(R.id.iv_one);
        iv_two = (ImageView) view.findViewById(R.id.iv_two);
        iv_three = (ImageView) view.findViewById(R.id.iv_three);
        tv_order_amount = (TextView) view.findViewById(R.id.tv_order_amount);
        tv_nums = (TextView) view.findViewById(R.id.tv_nums);
        tv_created_at = (TextView) view.findViewById(R.id.tv_created_at);
        tv_order_id = (TextView) view.findViewById(R.id.tv_order_id);
        bt_state = (Button) view.findViewById(R.id.bt_state);
        tv_lue = (TextView) view.findViewById(R.id.tv_lue);
        tv_refund_state = (TextView) view.findViewById(R.id.tv_refund_state);
        bt_cancel_order = (Button) view.findViewById(R.id.bt_cancel_order);
    }

}
}
