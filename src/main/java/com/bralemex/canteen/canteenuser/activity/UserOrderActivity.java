/*
 * Shows the user's orders in a pull-to-refresh, load-more list, split into three tabs chosen by a
 * radio group. Each tab sets a status string. Each refresh, load-more or tab change resets or
 * advances the offset field start and calls getUserOrderList, which signs the query and sends it
 * on an IO thread. Replies come back on the main thread, where start decides whether the list is
 * replaced (0) or appended to (above 0). Starting a new request unsubscribes the previous one, so
 * only the latest reply is handled.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.adapter.UserOrderAdapter;
import com.bralemex.canteen.canteenuser.bean.UserOrderBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.bralemex.canteen.canteenuser.utils.intent.DebugUtil;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserOrderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    @BindView(R.id.xr_order_under)
    XRecyclerView xr_order_under;
    @BindView(R.id.rg_user_order)
    RadioGroup rg_user_order;
    @BindView(R.id.rb_under_way)
    RadioButton rb_under_way;
    @BindView(R.id.rb_completed)
    RadioButton rb_completed;
    @BindView(R.id.rb_refund)
    RadioButton rb_refund;
    @BindView(R.id.iv_empty)
    ImageView iv_empty;
    private UserOrderAdapter orderAdapter;

    /**
     * Offset of the first order in the current page; 0 means a first load or a refresh. Together
     * with item it gives the range sent: start 10 and item 10 ask for 10 to 20.
     */
    private int start=0;
    private int item=10;                           ///初始化开始页数和每页条目数
    /**
     * Status list of the selected tab, sent unchanged as order_status. It starts as the first
     * tab's value to match the button checked by default.
     */
    private String order_status="20,0,30";  //加载数据状态
    private List<UserOrderBean.DataBean> localData;
    /**
     * The list request last sent. A new request cancels it, so a late reply for another tab or page
     * never reaches the list.
     */
    private Subscription orderListSubscription;





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order);
        ButterKnife.bind(this);
        initView();
    }

    /**
     * 退出
     */
    public void gotoBack(View view){
        finish();
    }




    private void initView() {
        localData = new ArrayList<>();
        // Checked before the listener is attached below, so this does not fire onCheckedChanged.
        // The first page is then requested only once, by the next line.
        rb_under_way.setChecked(true);    //进入界面默认选择进行中的;
        // The layout manager set below is in place before the reply is handled, because replies
        // are delivered on the main thread after this method returns.
        getUserOrderList(start,start+item,order_status);
        rg_user_order.setOnCheckedChangeListener(this);

        //列表布局manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xr_order_under.setLayoutManager(layoutManager);

        xr_order_under.setLoadingMoreEnabled(true);
        xr_order_under.setPullRefreshEnabled(true);
        xr_order_under.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override public void onRefresh() {
                // Refresh starts again from offset 0, so onNext replaces the list instead of
                // appending.
                start=0;
                getUserOrderList(start,start+item,order_status);
                xr_order_under.refreshComplete();
            }

            @Override public void onLoadMore() {
                // Advances one page before asking: start 0 becomes 10, and the request covers 10
                // to 20. onError undoes this step if the request fails.
                start=start+item;
                getUserOrderList(start,start+item,order_status);
                xr_order_under.loadMoreComplete();
            }
        });

    }

    /**
     * 加载用户订单列表
     * 进行中: 20,0,30
     * 已完成: 40,50
     * @param start 开始页
     * @param end 结束页
     * @param order_status 订单状态
     */
    private void getUserOrderList(int start, int end, String order_status) {

        DebugUtil.error(UserInfoStorageManager.instance().getUser_id(this)+"-"+start+"-"+end+"-"+order_status);
        final HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> parameter = httpUtils.getParameter();
        // Cleared so that only this request's four keys are signed and sent.
        parameter.clear();
        parameter.put("user_id", UserInfoStorageManager.instance().getUser_id(this));
        parameter.put("start",start);
        parameter.put("end",end);
        parameter.put("order_status",order_status);
        String sn = SNUtils.getSn(parameter);
        // The sign is added after it is computed, so it is not part of its own input.
        parameter.put("sign", sn);

        if (orderListSubscription != null) {
            orderListSubscription.unsubscribe();
        }
        orderListSubscription = httpUtils.getAppServer().getUserOrder(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserOrderBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug) {
                            CustomToast.INSTANCE.showToast(UserOrderActivity.this, e.getMessage());
                        } else {
                            CustomToast.INSTANCE.showToast(UserOrderActivity.this, "异常");
                        }
                        Log.e("dev123",e.toString()+"--");
                        // A failed load-more gives its page back, so the next one asks for it again.
                        if (UserOrderActivity.this.start > 0) {
                            UserOrderActivity.this.start -= item;
                        }
                    }

                    @Override
                    public void onNext(UserOrderBean userOrderBean) {
                        //数据请求返回
                        List<UserOrderBean.DataBean> data = userOrderBean.getData();
                        if(data.size()>=1){
                            iv_empty.setVisibility(View.GONE);
                            xr_order_under.setVisibility(View.VISIBLE);
                            xr_order_under.setLoadingMoreEnabled(true);
                            // Reads the field, not the parameter of the same name, so the check
                            // uses the page state at the time the reply is handled.
                            if(UserOrderActivity.this.start==0){                  //如果等于初始值,刷新或者是初次加载
                                // On a first page the old rows are dropped, and a new adapter is
                                // built on localData before the new rows are added.
                                localData.clear();
                                orderAdapter = new UserOrderAdapter(UserOrderActivity.this,localData,iv_empty,xr_order_under);
                                xr_order_under.setAdapter(orderAdapter);
                                localData.addAll(data);
                            }else if(UserOrderActivity.this.start>0){             //大于初始值,加载更多
                                localData.addAll(data);
                                orderAdapter.notifyDataSetChanged();              //添加完数据,刷新adapter
                            }
                        }else if(UserOrderActivity.this.start==0){
                            iv_empty.setVisibility(View.VISIBLE);
                            xr_order_under.setVisibility(View.GONE);
                        }else{
                            CustomToast.INSTANCE.showToast(UserOrderActivity.this, "沒有更多数据");
                            xr_order_under.setLoadingMoreEnabled(false);
                        }

                    }
                });
        addSubscription(orderListSubscription);
    }



    /**
     * RadioGroup选择产生回调
     * @param group RadioGroup
     * @param checkedId 选择条目id
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Every tab resets start to 0 and switches the status string, so the reply replaces the
        // previous tab's rows instead of extending them.
        switch (checkedId){
            case R.id.rb_under_way:
                start=0;
                order_status="20,0,30";
                getUserOrderList(start,start+item,order_status);
                break;
            case R.id.rb_completed:
                start=0;
                order_status="40,50";
                getUserOrderList(start,start+item,order_status);
                break;
            case R.id.rb_refund:
                start=0;
                order_status="-20,-30,-15,-25,50";
                getUserOrderList(start,start+item,order_status);
                break;
            default:
                break;
        }

    }
}
