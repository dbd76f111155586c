/*
 * Shows one canteen order in two tabs: a status timeline fetched by getOrderState and a full
 * breakdown fetched by getOrderDetail, switched by the radio group this activity listens to. Both
 * fetches, and the status change in updateOrderStatus, reuse the shared parameter map from
 * HttpUtils: it is cleared, filled, signed, then sent on an IO thread, with results handled on the
 * main thread. The detail view's button and the refund popup from showPopwindow drive
 * updateOrderStatus. On success it reloads the detail so the new status and button label appear.
 * The refund reason passes from the popup to the request through the str_reanson field.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.adapter.OrderDetailActivitysAdapter;
import com.bralemex.canteen.canteenuser.adapter.OrderDetailGoodsAdapter;
import com.bralemex.canteen.canteenuser.adapter.OrderStateAdapter;
import com.bralemex.canteen.canteenuser.bean.BaseBean;
import com.bralemex.canteen.canteenuser.bean.UserOrderDetailBean;
import com.bralemex.canteen.canteenuser.bean.UserOrderStateBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.UserInfoStorageManager;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bralemex.canteen.canteenuser.view.MyListView;

import java.util.TreeMap;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserOrderDetailActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	@BindView(R.id.iv_empty) ImageView iv_empty;
	@BindView(R.id.rg_order_detail) RadioGroup rg_order_detail;
	@BindView(R.id.rb_order_state) RadioButton rb_order_state;
	@BindView(R.id.rb_order_detail) RadioButton rb_order_detail;
	@BindView(R.id.tv_canteenname) TextView tv_canteenname;
	@BindView(R.id.tv_order_account) TextView tv_order_account;
	@BindView(R.id.tv_order_state) TextView tv_order_state;
	@BindView(R.id.tv_delivery_fee_add) TextView tv_delivery_fee_add;
	@BindView(R.id.tv_delivery_fee) TextView tv_delivery_fee;
	@BindView(R.id.tv_address) TextView tv_address;
	@BindView(R.id.tv_order_id) TextView tv_order_id;
	@BindView(R.id.tv_order_time) TextView tv_order_time;
	@BindView(R.id.tv_amount_payable) TextView tv_amount_payable;
	@BindView(R.id.tv_service) TextView tv_service;
	@BindView(R.id.bt_refund_apply) Button bt_refund_apply;
	@BindView(R.id.lv_order_state) ListView lv_order_state;
	/**
	 * ll_order_detail is switched against iv_empty by the result of the detail request, while
	 * rl_order_detail is switched against the state list by the tabs.
	 */
	@BindView(R.id.ll_order_detail) RelativeLayout ll_order_detail;
	@BindView(R.id.rl_order_detail) RelativeLayout rl_order_detail;
	@BindView(R.id.ll_delivery_fee_add) LinearLayout ll_delivery_fee_add;
	@BindView(R.id.mylv_goodslist) MyListView mylv_goodslist;
	@BindView(R.id.mylv_activities) MyListView mylv_activities;
	@BindView(R.id.tv_remark) TextView tv_remark;
	@BindView(R.id.tv_first_weight) TextView tv_first_weight;
	/**
	 * Order id and phone number copied from the launching intent's extras in initView; order_id is
	 * the key for every request made here.
	 */
	private String order_id;
	private String telephone;
	/**
	 * Refund reason shared by the popup's radio listener, its apply button and the cancel-refund
	 * path. It starts empty and keeps the last chosen reason while the activity lives, so a later
	 * cancel-refund request sends whatever was picked before.
	 */
	String str_reanson="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_order_detail);
		// Binding must run after setContentView so the @BindView fields find their views, and
		// before initView, which uses them.
		ButterKnife.bind(this);
		initView();
	}

	private void initView() {
		// The tab is checked before the listener is attached, so this does not fire
		// onCheckedChanged; that is why the state list is loaded explicitly two lines below.
		rb_order_state.setChecked(true);
		// getExtras() is used directly, so the activity expects to be started with extras holding
		// "order_id" and "telephone".
		order_id=getIntent().getExtras().getString("order_id");
		telephone=getIntent().getExtras().getString("telephone");
		getOrderState(order_id);
		rg_order_detail.setOnCheckedChangeListener(this);
	}

	private void getOrderDetail(String order_id){
		HttpUtils httpUtils =HttpUtils.getInstance();
		// The map comes from the HttpUtils instance and is reused by every request, so it is
		// cleared first to drop keys left by an earlier call, such as user_id from
		// updateOrderStatus.
		TreeMap<String, Object> parameter = httpUtils.getParameter();
		parameter.clear();
		parameter.put("order_id", order_id);
		// The signature is computed from the parameters placed so far and only then stored under
		// "sign", so the sign value itself is not among the signed inputs.
		String sn = SNUtils.getSn(parameter);
		parameter.put("sign", sn);
		Subscription get = httpUtils.getAppServer()
				.getOrderDetail(parameter)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<UserOrderDetailBean>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// On a failed request the detail block is hidden and the empty image
						// shown; debug builds toast the exception message, others a generic error
						// text.
						ll_order_detail.setVisibility(View.GONE);
						iv_empty.setVisibility(View.VISIBLE);
						if (CanteenApplication.isDebug) {
							CustomToast.INSTANCE.showToast(UserOrderDetailActivity.this,e.getMessage());
						} else {
							CustomToast.INSTANCE.showToast(UserOrderDetailActivity.this,"异常");
						}
					}

					@Override
					public void onNext(final UserOrderDetailBean orderDetailBean) {
						// Only a response whose code is the string "200" fills the views; any
						// other code leaves them unchanged and shows no message.
						if(!TextUtils.isEmpty(orderDetailBean.getCode()) && orderDetailBean.getCode().equals("200")){
							ll_order_detail.setVisibility(View.VISIBLE);
							iv_empty.setVisibility(View.GONE);
							tv_canteenname.setText(!TextUtils.isEmpty(orderDetailBean.getData().getCanteen_name())?orderDetailBean.getData().getCanteen_name():"");
							if(!TextUtils.isEmpty(orderDetailBean.getData().getOrder_status()+"")){
								// Status codes map to a label and button. 0 is awaiting payment,
								// with no button. 20 (awaiting delivery) and 30 (in delivery) both
								// show an apply-for-refund button. 40 and 50 are completed, with
								// no button. -20 and -30 reuse the delivery labels with the button
								// hidden. -15 and -25 reuse them with a cancel-refund button. Any
								// other code leaves the previous label and button as they were.
								if(orderDetailBean.getData().getOrder_status()==20){
									tv_order_state.setText("待配送");
									bt_refund_apply.setVisibility(View.VISIBLE);
									bt_refund_apply.setText("申请退款");
								}else if(orderDetailBean.getData().getOrder_status()==0){
									tv_order_state.setText("待付款");
									bt_refund_apply.setVisibility(View.GONE);
								}else if(orderDetailBean.getData().getOrder_status()==30){
									tv_order_state.setText("配送中");
									bt_refund_apply.setVisibility(View.VISIBLE);
									bt_refund_apply.setText("申请退款");
								}else if(orderDetailBean.getData().getOrder_status()==40 || orderDetailBean.getData().getOrder_status()==50){
									tv_order_state.setText("已完成");
									bt_refund_apply.setVisibility(View.GONE);
								}else if(orderDetailBean.getData().getOrder_status()==-20 || orderDetailBean.getData().getOrder_status()==-30) {
									if(orderDetailBean.getData().getOrder_status()==-20){
										tv_order_state.setText("待配送");
									}if(orderDetailBean.getData().getOrder_status()==-30){
										tv_order_state.setText("配送中");
									}
									bt_refund_apply.setVisibility(View.GONE);
								}else if(orderDetailBean.getData().getOrder_status()==-15 || orderDetailBean.getData().getOrder_status()==-25){
									if(orderDetailBean.getData().getOrder_status()==-15){
										tv_order_state.setText("待配送");
									}if(orderDetailBean.getData().getOrder_status()==-25){
										tv_order_state.setText("配送中");
									}
									bt_refund_apply.setVisibility(View.VISIBLE);
									bt_refund_apply.setText("取消退款");
								}
							}
							// The surcharge row appears only when the beyond-shipping fee is not
							// exactly the text "0.00"; the first-weight value is divided by 1000
							// and shown as the kg threshold.
							if(!orderDetailBean.getData().getBeyond_shipping_fee().equals("0.00")){
								ll_delivery_fee_add.setVisibility(View.VISIBLE);
								tv_first_weight.setText("超出"+orderDetailBean.getData().getFirst_weight()/1000+"kg加运费");
								tv_delivery_fee_add.setText(!TextUtils.isEmpty(orderDetailBean.getData().getBeyond_shipping_fee())?orderDetailBean.getData().getBeyond_shipping_fee():"");
							}else {
								ll_delivery_fee_add.setVisibility(View.GONE);
							}
							tv_remark.setText(!TextUtils.isEmpty(orderDetailBean.getData().getRemark()) ? orderDetailBean.getData().getRemark():"");
							tv_order_account.setText(!TextUtils.isEmpty(orderDetailBean.getData().getOrder_amount())?"¥"+orderDetailBean.getData().getOrder_amount():"");
							tv_delivery_fee.setText(!TextUtils.isEmpty(orderDetailBean.getData().getBase_shipping_fee())?orderDetailBean.getData().getBase_shipping_fee():"");
							// Builds a two-line address: consignee and mobile separated by two
							// spaces, then province, city, zone, street address and house number
							// joined with no separators.
							tv_address.setText(orderDetailBean.getData().getConsignee()+"  "+orderDetailBean.getData().getMobile()+"\n"+orderDetailBean.getData().getProvince_name()+
									orderDetailBean.getData().getCity_name()+orderDetailBean.getData().getZone_name()+orderDetailBean.getData().getAddress()+
									orderDetailBean.getData().getHouse_number());
							tv_order_id.setText(!TextUtils.isEmpty(orderDetailBean.getData().getOrder_id()+"")?orderDetailBean.getData().getOrder_id()+"":"");
							tv_order_time.setText(!TextUtils.isEmpty(orderDetailBean.getData().getCreated_at())?orderDetailBean.getData().getCreated_at():"");
							tv_amount_payable.setText(!TextUtils.isEmpty(orderDetailBean.getData().getPay_fee())?orderDetailBean.getData().getPay_fee():"");
							//获取goodslist
							if(orderDetailBean.getData().getOrder()!=null && orderDetailBean.getData().getOrder().size()>=1) {
								mylv_goodslist.setVisibility(View.VISIBLE);
								OrderDetailGoodsAdapter adapter = new OrderDetailGoodsAdapter(UserOrderDetailActivity.this, orderDetailBean.getData().getOrder());
								mylv_goodslist.setAdapter(adapter);
							}else {
								mylv_goodslist.setVisibility(View.GONE);
							}
							//获取activities
							if(orderDetailBean.getData().getActdata()!=null && orderDetailBean.getData().getActdata().size()>=1) {
								mylv_activities.setVisibility(View.VISIBLE);
								// The activities adapter receives the total shipping fee as a
								// float, e.g. base "5.00" plus beyond "2.50" gives 7.5.
								float fee=Float.parseFloat(orderDetailBean.getData().getBase_shipping_fee())+Float.parseFloat(orderDetailBean.getData().getBeyond_shipping_fee());
								OrderDetailActivitysAdapter adapter = new OrderDetailActivitysAdapter(UserOrderDetailActivity.this, orderDetailBean.getData().getActdata(),fee);
								mylv_activities.setAdapter(adapter);
							}else {
								mylv_activities.setVisibility(View.GONE);
							}
							// The listener is replaced on each detail load and reads the status
							// captured in this response, so it acts on the order as last fetched.
							bt_refund_apply.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (orderDetailBean.getData().getOrder_status()==30 || orderDetailBean.getData().getOrder_status()==20){
										// The refund popup opens only when the paid amount is not
										// the text "0.00"; otherwise a toast says zero-amount
										// orders cannot be refunded.
										if(!orderDetailBean.getData().getPay_fee().equals("0.00")){
											showPopwindow(orderDetailBean.getData());
										}else{
											CustomToast.INSTANCE.showToast(UserOrderDetailActivity.this,"0元订单不能退款");
										}
									}else if(orderDetailBean.getData().getOrder_status()==-15 || orderDetailBean.getData().getOrder_status()==-25){
										// Cancelling a refund sends the order back to its
										// pre-refund status, -15 to 20 and -25 to 30, with
										// apply_for_refund "0".
										if(orderDetailBean.getData().getOrder_status()==-15){
											updateOrderStatus(orderDetailBean.getData().getOrder_id(),20,"0","updates",str_reanson);
										}if(orderDetailBean.getData().getOrder_status()==-25){
										updateOrderStatus(orderDetailBean.getData().getOrder_id(),30,"0","updates",str_reanson);
									}

									}
							}
							});
						}
					}
				});
		addSubscription(get);
	}

	/**
	 * Builds the refund-reason popup at the bottom of the screen and dims the activity while it is
	 * open. On apply it moves status 20 to -15 or 30 to -25, with apply_for_refund "1".
	 */
	private void showPopwindow(final UserOrderDetailBean.DataBean dataBean) {
		// 利用layoutInflater获得View
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_refund_layout, null);

		// The popup is made focusable so its reason EditText can take keyboard input.
		final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置popWindow弹出窗体可点击
		window.setFocusable(true);

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Lowers the window alpha to 0.7 to dim the screen behind the popup; the dismiss listener
		// sets it back to 1.
		lp.alpha = 0.7f;
		this.getWindow().setAttributes(lp);

		window.setAnimationStyle(R.style.registpopwindow_anim_style);
		window.showAtLocation((View) this.findViewById(R.id.ll_user_order_detail), Gravity.BOTTOM, 0, 0);
		RadioGroup rg_refund_reason = (RadioGroup) view.findViewById(R.id.rg_refund_reason);
		final RadioButton rb_plan=(RadioButton)view.findViewById(R.id.rb_plan);
		final RadioButton rb_delivery=(RadioButton)view.findViewById(R.id.rb_delivery);
		final RadioButton rb_input=(RadioButton)view.findViewById(R.id.rb_input);
		final RadioButton rb_seller=(RadioButton)view.findViewById(R.id.rb_seller);
		final RadioButton rb_other=(RadioButton)view.findViewById(R.id.rb_other);
		final EditText et_reason = (EditText) view.findViewById(R.id.et_reason);
		Button bt_apply=(Button)view.findViewById(R.id.bt_apply);
		Button bt_cancel=(Button)view.findViewById(R.id.bt_cancel);
		rg_refund_reason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				// Each preset reason copies its button's text into str_reanson and hides the input
				// box. Choosing "other" only shows the box; its text is read when apply is
				// pressed.
				switch (checkedId){
					case R.id.rb_plan:
						et_reason.setVisibility(View.GONE);
						str_reanson=rb_plan.getText().toString();
						break;
					case R.id.rb_delivery:
						et_reason.setVisibility(View.GONE);
						str_reanson=rb_delivery.getText().toString();
						break;
					case R.id.rb_input:
						et_reason.setVisibility(View.GONE);
						str_reanson=rb_input.getText().toString();
						break;
					case R.id.rb_seller:
						et_reason.setVisibility(View.GONE);
						str_reanson=rb_seller.getText().toString();
						break;
					case R.id.rb_other:
						// 自定义原因由输入框填写
						et_reason.setVisibility(View.VISIBLE);
						break;
				}
			}
		});
		bt_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With "other" selected, the trimmed input replaces any earlier reason; if nothing
				// is selected, str_reanson keeps its previous value, empty on first use.
				if(rb_other.isChecked()){
					str_reanson= et_reason.getText().toString().trim();
				}
				if(dataBean.getOrder_status()==20){
					//申请退款
					updateOrderStatus(dataBean.getOrder_id(),-15,"1","updates",str_reanson);
				}
				if(dataBean.getOrder_status()==30){
					updateOrderStatus(dataBean.getOrder_id(),-25,"1","updates",str_reanson);
				}
				// Dismissing here, on cancel, or by any other route runs the dismiss listener,
				// which restores full window brightness.
				window.dismiss();
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				System.out.println("popWindow消失");
				WindowManager.LayoutParams lp = UserOrderDetailActivity.this.getWindow().getAttributes();
				lp.alpha = 1f;
				UserOrderDetailActivity.this.getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Sends a status change for one order with the current user's id in a signed parameter map. On
	 * a "200" reply it shows the server message and reloads the detail tab; otherwise it shows the
	 * message only. The long order_id parameter shadows the field and is turned back into a string
	 * for the reload.
	 */
	public void updateOrderStatus(long order_id,int order_status,String apply_for_refund,String colum,String remark){
		HttpUtils httpUtils =HttpUtils.getInstance();
		TreeMap<String, Object> parameter = httpUtils.getParameter();
		parameter.clear();
		parameter.put("order_id",order_id);
		parameter.put("order_status",order_status);
		parameter.put("apply_for_refund",apply_for_refund);
		parameter.put("colum",colum);
		parameter.put("remark",remark);
		parameter.put("user_id", UserInfoStorageManager.instance().getUser_id(this));
		String sn = SNUtils.getSn(parameter);
		parameter.put("sign", sn);
		Subscription get = httpUtils.getAppServer()
				.updateOrderStatus(parameter)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<BaseBean>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						if (CanteenApplication.isDebug) {
							CustomToast.INSTANCE.showToast(UserOrderDetailActivity.this,e.getMessage());
						} else {
							CustomToast.INSTANCE.showToast(UserOrderDetailActivity.this,"异常");
						}
					}

					@Override
					public void onNext(BaseBean baseBean) {
                        if(baseBean.getCode().equals("200")){
							CustomToast.INSTANCE.showToast(UserOrderDetailActivity.this,baseBean.getMessage());
							// Reloading makes the detail views and the button's captured status
							// reflect the change, e.g. status 30 becomes -25 and the button now
							// offers cancel refund.
							getOrderDetail(order_id+"");
						}else {
							CustomToast.INSTANCE.showToast(UserOrderDetailActivity.this,baseBean.getMessage());
                        }
					}
				});
		addSubscription(get);
	}

	public void gotoBack(View v){
		finish();
	}
	/**
	 * Places the call only when CALL_PHONE is already granted; otherwise the tap does nothing and
	 * no permission is requested.
	 */
	public void goto_Phone(View v){
		Intent phoneintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telephone));
		phoneintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (ActivityCompat.checkSelfPermission(UserOrderDetailActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			startActivity(phoneintent);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		// Each tab switch fetches its data again, so switching back and forth repeats the request
		// every time.
		switch (checkedId){
			case R.id.rb_order_state:
				getOrderState(order_id);
				lv_order_state.setVisibility(View.VISIBLE);
				rl_order_detail.setVisibility(View.GONE);
				break;
			case R.id.rb_order_detail:
				getOrderDetail(order_id);
				lv_order_state.setVisibility(View.GONE);
				rl_order_detail.setVisibility(View.VISIBLE);
				break;
		}
	}
	/**
	 * Loads the status timeline for the order; failures only show a toast and keep whatever list
	 * was shown before.
	 */
	private void getOrderState(String order_id){
		HttpUtils httpUtils =HttpUtils.getInstance();
		TreeMap<String, Object> parameter = httpUtils.getParameter();
		parameter.clear();
		parameter.put("order_id", order_id);
		String sn = SNUtils.getSn(parameter);
		parameter.put("sign", sn);
		Subscription get = httpUtils.getAppServer()
				.getOrderState(parameter)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<UserOrderStateBean>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						if (CanteenApplication.isDebug) {
							CustomToast.INSTANCE.showToast(UserOrderDetailActivity.this,e.getMessage());
						} else {
							CustomToast.INSTANCE.showToast(UserOrderDetailActivity.this,"异常");
						}
					}

					@Override
					public void onNext(UserOrderStateBean orderStateBean) {
						if(!TextUtils.isEmpty(orderStateBean.getCode()) && orderStateBean.getCode().equals("200")){
							// Before the adapter is built, one extra entry is appended to the
							// server's status list. It has status 1000 and the creation time of
							// the order_senders record, so the list shown has one more row than
							// was returned.
							UserOrderStateBean.DataBean.OrderStateStatusBean bean=new UserOrderStateBean.DataBean.OrderStateStatusBean();
							bean.setCreate_time(orderStateBean.getData().getOrder_senders().getCreated_at());
							bean.setOrder_status(1000);
							orderStateBean.getData().getOrder_status().add(bean);
							OrderStateAdapter adapter=new OrderStateAdapter(UserOrderDetailActivity.this,orderStateBean.getData());
							lv_order_state.setAdapter(adapter);
						}else {
							CustomToast.INSTANCE.showToast(UserOrderDetailActivity.this,orderStateBean.getMessage());
						}
					}
				});
		addSubscription(get);
	}
}
