/*
 * Confirms a cart order before it is placed. On entry it takes the cart from the intent, then on
 * every resume it fetches the user's address list and asks the server to price the cart, and it
 * shows the priced result: address, dishes, delivery and overweight fees, activities and the
 * amount to pay. A bottom dialog lets the user pick a deliverable address, and picking one prices
 * the cart again. Submitting sends the cart with remarks; a payable amount opens the payment-mode
 * screen, while a zero amount is settled at once and opens the success screen.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.bralemex.canteen.canteenuser.CanteenApplication;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.bean.AddressBean;
import com.bralemex.canteen.canteenuser.bean.BaseBean;
import com.bralemex.canteen.canteenuser.bean.ConmmitOrderInfo;
import com.bralemex.canteen.canteenuser.bean.SubmitOrderInfo;
import com.bralemex.canteen.canteenuser.bean.UserAddressListBean;
import com.bralemex.canteen.canteenuser.bean.UserOrderInfoBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.intent.PinyinComparator;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bralemex.canteen.canteenuser.utils.intent.StringUtils;
import com.bralemex.canteen.canteenuser.utils.statusbar.StateBarUtils;
import com.bralemex.canteen.canteenuser.view.NoDoubleClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubmitOrderActivity extends AppCompatActivity {


    /**
     * Both ids come from the cart bean in onCreate and are sent with the address-list request.
     */
    private int canteenId = 0;   //餐厅Id
    private int userId = 0;      //用户Id
    /**
     * Sent with the order as the remark. Submitting replaces it only when the user typed non-blank
     * text, so an earlier entry or this default stays otherwise.
     */
    private String remarks = "用户未备注";  //备注信息

    /**
     * The cart read from the intent. initDate serialises it to JSON as cart_info, and it is
     * changed in place when the user picks an address or submits remarks.
     */
    private UserOrderInfoBean userOrderInfo; //保存用户上一界面传递过来的订单信息
    private int addressId = 2;      //addressId
    private List<UserOrderInfoBean.CartBean> cart = new ArrayList<>();
    /**
     * Priced order from the latest successful initDate response. The address dialog reads its
     * current address to mark the matching list row.
     */
    private SubmitOrderInfo.DataBean orderInfo;
    /**
     * Address list: the intent copy on the first resume, then each successful getUserAddress
     * response. Its data fills the address dialog.
     */
    private UserAddressListBean addressBean;
    /**
     * Row last picked in the address dialog; the adapter keeps its own separate checked index.
     */
    private int checkPosion = 0;
    /**
     * True until the first onResume, so the intent's address list is read only once.
     */
    private boolean isFrist = true;//第一次进入
    /**
     * Kept in a field so the dialog's cancel, add-address and edit-address handlers can close it.
     */
    private Dialog bottomDialog;
    private int userAddressId = 0;

    @BindView(R.id.submit_order_username)
    TextView userName;

    @BindView(R.id.submit_order_usersex)
    TextView userSex;

    @BindView(R.id.submit_order_usermobile)
    TextView userMobile;

    @BindView(R.id.submit_order_useraddress)
    TextView userAddress;

    @BindView(R.id.submit_order_cantentname)
    TextView cantentName;

    @BindView(R.id.submit_order_remarks)
    EditText editRemarks;

    @BindView(R.id.submit_order_totalprice)
    TextView totalPrice;

    @BindView(R.id.submit_order_factprice)
    TextView factPrice;

    @BindView(R.id.submit_order_pressprice)
    TextView pressPrice;

    @BindView(R.id.submit_order_otherprice_layout)
    LinearLayout otherContent;

    @BindView(R.id.submit_order_submitbtn)
    TextView submitBtn;

    @BindView(R.id.submit_order_infotext)
    TextView submitOrderinfo;

    @BindView(R.id.submit_order_seleteruseradress)
    LinearLayout seleterAddress;

    @BindView(R.id.submit_order_seleterlayout)
    LinearLayout noAddress;

    //订单中的每一条商品信息
    @BindView(R.id.submit_order_goodslayout)
    LinearLayout goodsContent;


    //订单中的活动
    @BindView(R.id.submit_order_cantentactive_layout)
    LinearLayout activeContent;

    @BindView(R.id.submitorder_return)
    ImageView iv_return;


    @BindView(R.id.submit_order_waitprice)
    TextView watiPrice;

    /*
      加载旋转
 */
    @BindView(R.id.submitorder_loading_image)
    ImageView loading;

    @BindView(R.id.submitorder_loading_layout)
    RelativeLayout loadingLayout;


    /**
     * Taken from the loading ImageView in onCreate; isLoading starts and stops it.
     */
    private AnimationDrawable mAnimationDrawable;

    //超出几公斤加多少快递费.....
    @BindView(R.id.submit_order_otherpressprice_layout)
    LinearLayout otherpressprice_layout;

    @BindView(R.id.submit_order_otherpresstext)
    TextView otherpressprice_text;

    @BindView(R.id.submit_order_otherpressprice)
    TextView otherpressprice_price;


    /**
     * All four clickable views from initListener share this one handler, which dispatches on view
     * id.
     */
    private NoDoubleClickListener listener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View view) {
            switch (view.getId()) {

                //返回
                case R.id.submitorder_return:
                    finish();
                    break;

                //点击邮寄地址
                case R.id.submit_order_seleteruseradress:
                    // The address row and the no-address prompt both open the same selection
                    // dialog.
                    seleterAddress();
                    break;

                //没有选择地址
                case R.id.submit_order_seleterlayout:
                    seleterAddress();
                    break;

                //提交订单
                case R.id.submit_order_submitbtn:

                    //订单备注
                /*
                 * 获取用户输入的备注
                 */
                    String trim = editRemarks.getText().toString().trim();
                    if (!StringUtils.isEmpty(trim)) {
                        remarks = trim;
                    }
                    // commitOrder serialises userOrderInfo after writing remarks into it, so the
                    // remark must be set before this call.
                    commitOrder();
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_order);
        StateBarUtils.setStatusBar(this, false, true);
        StateBarUtils.setStatusTextColor(true, this);

        // Binding must come before any bound view is used, including the loading image read a few
        // lines below.
        ButterKnife.bind(this);

        // The caller must supply this extra. The next two lines dereference it, and every later
        // request is built from it.
        userOrderInfo = (UserOrderInfoBean) getIntent().getSerializableExtra("userOrderInfo");

        canteenId = userOrderInfo.getCanteen_id();
        userId = userOrderInfo.getUser_id();

        // The cast needs the image's drawable to be an AnimationDrawable (an animation-list); any
        // other drawable throws here.
        mAnimationDrawable = (AnimationDrawable) loading.getDrawable();
        initListener();

    }


    @Override
    protected void onResume() {
        super.onResume();

        // The intent copy only fills addressBean until the first getUserAddress response replaces
        // it; later resumes skip it so the fetched list is kept.
        if (isFrist) {
            isFrist = false;
            addressBean = (UserAddressListBean) getIntent().getSerializableExtra("addressBean");
        }
        // Both requests run on every resume, so returning from adding or editing an address
        // reloads the list and reprices the order. The two responses can arrive in either order.
        getUserAddress();

        initDate();
    }

    /**
     * Shows the loading layout and runs the animation for true, and stops and hides them for
     * false. Each branch checks isRunning first, so repeated calls with the same value do nothing.
     */
    private void isLoading(boolean loadingType) {
        //开始加载
        if (loadingType) {
            if (!mAnimationDrawable.isRunning()) {
                loadingLayout.setVisibility(View.VISIBLE);
                mAnimationDrawable.start();
            }
        }

        //结束加载
        else {
            if (mAnimationDrawable.isRunning()) {
                mAnimationDrawable.stop();
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 获取用户的地址
     */
    public void getUserAddress() {
        HttpUtils httpUtils = HttpUtils.getInstance();
        // The map orders its keys with PinyinComparator. sign is added only after SNUtils.getSn
        // has run on the map, so the signature covers canteen_id and user_id alone.
        TreeMap<String, Object> parameter = new TreeMap<String, Object>(new PinyinComparator());
        parameter.put("canteen_id", canteenId);
        parameter.put("user_id", userId);
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);
        httpUtils.getAppServer().getUserAddressList(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserAddressListBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Debug builds show the exception message; other builds show a generic
                        // text.
                        if (CanteenApplication.isDebug)
                            CustomToast.INSTANCE.showToast(SubmitOrderActivity.this, e.getMessage());
                        else
                            CustomToast.INSTANCE.showToast(SubmitOrderActivity.this, "异常");
                    }

                    @Override
                    public void onNext(UserAddressListBean bean) {
                        // Only code 200 replaces addressBean. Any other code shows the server
                        // message and keeps the previous list.
                        if (bean.getCode() != 200) {
                            CustomToast.INSTANCE.showToast(SubmitOrderActivity.this, bean.getMessage());
                        } else {
                            addressBean = bean;
                        }
                    }
                });

    }

    /**
     * 订单信息初始化
     */
    private void initDate() {
        // Loading stays visible until a 200 response or an error. A non-200 response closes the
        // screen instead.
        isLoading(true);
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> parameter = httpUtils.getParameter();
        // This request carries only cart_info and sign.
        parameter.clear();

        Gson gson = new Gson();
        // The whole cart bean, including any address_id set from the dialog, is sent as one JSON
        // string under cart_info.
        String s = gson.toJson(userOrderInfo);


        parameter.put("cart_info", s);
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);

        httpUtils.getAppServer().submitOrderInfo(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SubmitOrderInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug)
                            CustomToast.INSTANCE.showToast(SubmitOrderActivity.this, e.getMessage());
                        else
                            CustomToast.INSTANCE.showToast(SubmitOrderActivity.this, "异常");
                        isLoading(false);
                    }

                    @Override
                    public void onNext(SubmitOrderInfo bean) {
                        // A failed pricing leaves nothing to show, so the server message is
                        // toasted and the activity finishes rather than staying empty.
                        if (bean.getCode() == 200) {
                            orderInfo = bean.getData();
                            setOrderDate(orderInfo);
                            isLoading(false);
                        } else {
                            CustomToast.INSTANCE.showToast(SubmitOrderActivity.this, bean.getMessage());
                            finish();
                        }
                    }
                });
    }

    /**
     * Fills every price and summary view from one priced response. It is called again after each
     * address change, so every view is overwritten rather than appended.
     */
    private void setOrderDate(SubmitOrderInfo.DataBean data) {
        AddressBean address = data.getAddress();
        setAddressDate(address);
        cantentName.setText("" + data.getCanteen_name());
        totalPrice.setText("¥" + data.getTotal_price());
        // The same reality_pay amount appears both in the price breakdown and in the pay-amount
        // view.
        factPrice.setText("¥ " + data.getReality_pay());
        watiPrice.setText("¥ " + data.getReality_pay());
        pressPrice.setText("¥ " + data.getFirst_weight_price());


        //判断是否超出您公斤的快递费..
        if (!data.getOverstep_price().equals("0.00")){
            otherpressprice_layout.setVisibility(View.VISIBLE);
            otherpressprice_text.setText("超出"+(double)data.getOverstep_weight()/1000+"kg加运费");
            otherpressprice_price.setText("¥ "+data.getOverstep_price());
        } else {
            otherpressprice_layout.setVisibility(View.GONE);
        }


        // The pattern always gives two decimals: a total_weight of 2350 grams shows "2.35", and
        // 500 shows "0.50".
        DecimalFormat df = new DecimalFormat("######0.00");
        submitOrderinfo.setText("(已选 " + data.getTotal_count() + " 件,共 " + df.format((double) data.getTotal_weight() / 1000) + " kg)");
        setGoodsDate(data.getOrder_detail());
        setActiveDate(data.getActivity(), data.getPost_price());
    }

    /**
     * A null consignee counts as no address. The selection prompt is shown instead and the submit
     * button is made non-clickable, so an order cannot be sent without an address.
     */
    private void setAddressDate(AddressBean address) {
        if (address.getConsignee() != null) {
            seleterAddress.setVisibility(View.VISIBLE);
            noAddress.setVisibility(View.GONE);
            userName.setText("" + address.getConsignee());
            userSex.setText("" + address.getSex());
            userMobile.setText("" + address.getMobile());
            // City and zone are joined directly, with a dash before the street address and house
            // number.
            userAddress.setText(address.getCity() + address.getZone() + "-" + address.getAddress() + address.getHouse_number());
            submitBtn.setClickable(true);
        } else {
            noAddress.setVisibility(View.VISIBLE);
            seleterAddress.setVisibility(View.GONE);
            submitBtn.setClickable(false);
        }
    }

    /**
     * 设置订单中活动的信息
     */
    private void setActiveDate(List<SubmitOrderInfo.DataBean.ActivityBean> activity, String post_price) {
        // Old rows are removed first, since this runs again after each repricing.
        activeContent.removeAllViews();
        if (activity.size() != 0) {
            for (int i = 0; i < activity.size(); i++) {
                // One inflated row per activity, added in list order.
                View childView = LayoutInflater.from(this).inflate(R.layout.submit_order_activeitem, null);
                TextView name = (TextView) childView.findViewById(R.id.submitorder_activeitem_name);
                TextView price = (TextView) childView.findViewById(R.id.submitorder_activeitem_price);
                ImageView image = (ImageView) childView.findViewById(R.id.submitorder_activeitem_img);
                SubmitOrderInfo.DataBean.ActivityBean activityBean = activity.get(i);
                String mfun_less = activityBean.getMfun_less();
                // A null amount is replaced with an empty string so the row shows "-¥ " rather
                // than "null".
                if (mfun_less == null) {
                    activityBean.setMfun_less("");
                }
                // The activity_name value "platform_activity" marks a platform-wide activity,
                // which gets a suffix after its display name.
                if (activityBean.getActivity_name().equals("platform_activity")) {
                    name.setText(activityBean.getActy_name() + "  (平台活动)");
                } else {
                    name.setText("" + activityBean.getActy_name());
                }
                String s = "";
                // Types 1 and 3 show the activity's own amount, for example mfun_less "5.00" shows
                // "-¥ 5.00". Type 2 shows the post_price passed in, as the waived delivery fee.
                // Type 4 shows mfun_less with no minus sign. Any other id sets no icon and an
                // empty price.
                switch (activityBean.getActy_type_id()) {
                    case 1://满减
                        s = "-¥ " + activityBean.getMfun_less();
                        image.setImageResource(R.mipmap.activitys_minus);
                        break;
                    case 2://满免
                        s = "-¥ " + post_price;
                        image.setImageResource(R.mipmap.activitys_exempt);
                        break;
                    case 3://首单减
                        s = "-¥ " + activityBean.getMfun_less();
                        image.setImageResource(R.mipmap.activitys_new);
                        break;
                    case 4://满赠
                        s = activityBean.getMfun_less();
                        image.setImageResource(R.mipmap.activitys_give);
                        break;
                }
                price.setText(s);
                activeContent.addView(childView);
            }
        }
    }

    /**
     * 设置订单每一条的内容
     */
    private void setGoodsDate(List<SubmitOrderInfo.DataBean.OrderDetailBean> order_detail) {
        // Cleared first for the same reason as the activity rows, then one row per order line in
        // server order, each showing name, count and price.
        goodsContent.removeAllViews();
        if (order_detail.size() != 0) {
            for (int i = 0; i < order_detail.size(); i++) {
                View childView = LayoutInflater.from(this).inflate(R.layout.submit_order_goodsitem, null);
                TextView goodsName = (TextView) childView.findViewById(R.id.submit_order_goodsitem_name);
                TextView goodsNum = (TextView) childView.findViewById(R.id.submit_order_goodsitem_num);
                TextView goodsPrice = (TextView) childView.findViewById(R.id.submit_order_goodsitem_price);
                SubmitOrderInfo.DataBean.OrderDetailBean goodsBean = order_detail.get(i);
                goodsName.setText("*" + goodsBean.getGoods_name());
                goodsNum.setText("x" + goodsBean.getCount());
                goodsPrice.setText("¥" + goodsBean.getPrice());
                goodsContent.addView(childView);
            }
        }
    }

    class Order {
        private SubmitOrderInfo.DataBean orders;

        public void setOrders(SubmitOrderInfo.DataBean orders) {
            this.orders = orders;
        }
    }

    /**
     * Called from onCreate, before any address is shown. setAddressDate can then make the submit
     * button non-clickable.
     */
    private void initListener() {
        seleterAddress.setOnClickListener(listener);
        submitBtn.setOnClickListener(listener);
        iv_return.setOnClickListener(listener);
        noAddress.setOnClickListener(listener);
    }

    /**
     * 提交订单请求
     */
    private void commitOrder() {
        // Requests run only after a priced order is shown with an address, since submit is not
        // clickable otherwise.
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> parameter = httpUtils.getParameter();
        // Clearing first means only cart_info is signed and sent, whatever the map held before.
        parameter.clear();

        Gson gson = new Gson();
        // The remark is written into the cart bean itself, so it is part of the JSON sent here.
        userOrderInfo.setRemarks(remarks);
        String s = gson.toJson(userOrderInfo);

        parameter.put("cart_info", s);
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);

        httpUtils.getAppServer().commitOrder(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ConmmitOrderInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug)
                            CustomToast.INSTANCE.showToast(SubmitOrderActivity.this, e.getMessage());
                        else
                            CustomToast.INSTANCE.showToast(SubmitOrderActivity.this, "异常");
                    }

                    @Override
                    public void onNext(ConmmitOrderInfo bean) {
                        // A non-200 code shows the message and the user stays on this screen to
                        // try again.
                        if (bean.getCode() != 200) {
                            CustomToast.INSTANCE.showToast(SubmitOrderActivity.this, bean.getMessage());
                        } else {
                            String order_id = bean.getData().getOrder_id();
                            String pay = bean.getData().getPay();
                            // The server's pay string is compared to exactly "0.00". A zero total
                            // is settled here; any other amount, such as "12.50", goes to the
                            // payment-mode screen with the order id and amount, and this screen
                            // closes.
                            if (pay.equals("0.00")) {
                                payzeroorder(order_id, pay);
                            } else {
                                Intent intent = new Intent(SubmitOrderActivity.this, SeleterPayMode.class);
                                intent.putExtra("orderId", order_id);
                                intent.putExtra("orderPrice", pay);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * 支付0.00元订单的时候
     */
    private void payzeroorder(String order_id, String pay) {
        // Settles an order whose amount is zero without a payment provider. The order id and its
        // amount are sent as out_trade_no and pay_fee, signed the same way as the other requests.
        HttpUtils httpUtils = HttpUtils.getInstance();
        TreeMap<String, Object> parameter = httpUtils.getParameter();
        // Cleared so that only out_trade_no and pay_fee are signed and sent.
        parameter.clear();


        parameter.put("out_trade_no", order_id);
        parameter.put("pay_fee", pay);
        String sn = SNUtils.getSn(parameter);
        parameter.put("sign", sn);

        httpUtils.getAppServer().payZeroPrice(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (CanteenApplication.isDebug)
                            CustomToast.INSTANCE.showToast(SubmitOrderActivity.this, e.getMessage());
                        else
                            CustomToast.INSTANCE.showToast(SubmitOrderActivity.this, "异常");
                    }

                    @Override
                    public void onNext(BaseBean bean) {
                        // Only code "200" leads to PaySuccess with the same order id and amount;
                        // any other code shows the server's message and the screen stays.
                        if (!"200".equals(bean.getCode())) {
                            CustomToast.INSTANCE.showToast(SubmitOrderActivity.this, bean.getMessage());
                            return;
                        }
                        Intent intent = new Intent(SubmitOrderActivity.this, PaySuccess.class);
                        intent.putExtra("orderId", order_id);
                        intent.putExtra("orderPrice", pay);
                        startActivity(intent);
                        finish();
                    }
                });
    }


    /**
     * 选择收货地址
     */
    private void seleterAddress() {
        //创建dialog.
        bottomDialog = new Dialog(this, R.style.BottomDialog);
        // A new dialog and view are built on every open, so the list always reflects the current
        // addressBean.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content_normal, null);


        ListView addressListLayout = (ListView) contentView.findViewById(R.id.submitorder_dialog_address);
        // Needs addressBean and orderInfo to be set by earlier responses. The cast expects getData
        // to return an ArrayList.
        final ArrayList<AddressBean> addressList = (ArrayList<AddressBean>) addressBean.getData();
        final AddressListAdapter addressListAdapter = new AddressListAdapter(addressList, SubmitOrderActivity.this);

        /**
         *找出并且选中之前用户选中的地址
         */
        for (int i = 0; i < addressList.size(); i++) {
            if (orderInfo.getAddress().getAddress_id() == addressList.get(i).getAddress_id()) {
                addressListAdapter.setCheckBoxPosion(i);
            }
        }

        addressListLayout.setAdapter(addressListAdapter);
        addressListLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                AddressBean item = addressListAdapter.getItem(position);

                //能配送到的地址
                if (item.getIs_out() == 0) {
                    checkPosion = position;
                    addressListAdapter.setCheckBoxPosion(checkPosion);
                    // The new address is shown at once from the list item. Its id is also written
                    // into the cart, and initDate then reprices the order for that address. The
                    // dialog stays open until the user cancels or taps outside it.
                    orderInfo.setAddress(item);
                    setAddressDate(item);
                    addressListAdapter.notifyDataSetChanged();//更该地址列表
                    userOrderInfo.setAddress_id(item.getAddress_id());
                    initDate();
                }

                //不能配送到的地址
                else {
                    CustomToast.INSTANCE.showToast(SubmitOrderActivity.this, "当前地址不在配送范围内,请重新选择");
                }
            }
        });
        /**
         * 添加点击取消.
         */
        TextView cancel = (TextView) contentView.findViewById(R.id.submitorder_dialog_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomDialog.cancel();
            }
        });

        /**
         * 添加点击地址
         */
        LinearLayout addAddress = (LinearLayout) contentView.findViewById(R.id.submitOrder_dialog_addaddress);
        // Opens the new-address screen and closes the dialog; the new address appears after
        // onResume reloads the list.
        addAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SubmitOrderActivity.this, NewUserAddress.class);
                startActivity(intent);
                bottomDialog.cancel();
            }
        });

        bottomDialog.setContentView(contentView);
        // The params are read after setContentView, which gives the content view layout params,
        // and the width is set to the full screen width.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        //设置弹出位置
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        //设置弹出动画
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        //设置点击屏幕外是否取消dialog
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
    }

    /**
     * Backs the address dialog list. It keeps its own checked index, separate from the activity's
     * checkPosion, and greys out addresses that cannot be delivered to.
     */
    private class AddressListAdapter extends BaseAdapter {
        private final ArrayList<AddressBean> addressList;

        private final Context context;

        private int checkPosion = 0;

        public AddressListAdapter(ArrayList<AddressBean> addressList, Context addressAct) {
            this.addressList = addressList;
            this.context = addressAct;
        }

        @Override
        public int getCount() {
            return addressList.size();
        }

        @Override
        public AddressBean getItem(int i) {
            return addressList.get(i);

        }

        /**
         * The position itself serves as the id, since rows have no stable key here.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused, so every text, colour, listener and check state below is
            // set on each call to overwrite what the previous address left.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.submitorder_dialog_addressitem, null);
            }
            final AddressBean bean = addressList.get(i);

            TextView name = (TextView) view.findViewById(R.id.submitorder_dialog_itemname);
            TextView sex = (TextView) view.findViewById(R.id.submitorder_dialog_itemsex);
            TextView mobile = (TextView) view.findViewById(R.id.submitorder_dialog_itemmobile);
            TextView useraddress = (TextView) view.findViewById(R.id.submitorder_dialog_itemaddress);
            ImageView changeAddress = (ImageView) view.findViewById(R.id.submitorder_dialog_change);

            name.setText("" + bean.getConsignee());
            // Sex and mobile are trimmed before display and must be non-null here.
            sex.setText("" + bean.getSex().trim());
            mobile.setText("" + bean.getMobile().trim());
            useraddress.setText(bean.getCity() + bean.getZone() + bean.getAddress() + bean.getHouse_number());
            // The edit icon passes this address to the address screen under "changeAddress" and
            // closes the dialog.
            changeAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(SubmitOrderActivity.this, NewUserAddress.class);
                    intent.putExtra("changeAddress", bean);
                    startActivity(intent);
                    bottomDialog.cancel();
                }
            });
            //改变出超出范围的地址
            if (bean.getIs_out() == 0) {
                name.setTextColor(getResources().getColor(R.color.taobao_black));
                sex.setTextColor(getResources().getColor(R.color.tabNormal));
                mobile.setTextColor(getResources().getColor(R.color.taobao_black));
                useraddress.setTextColor(getResources().getColor(R.color.tabNormal));
            } else {
                name.setTextColor(getResources().getColor(R.color.gray_lite));
                sex.setTextColor(getResources().getColor(R.color.gray_lite));
                mobile.setTextColor(getResources().getColor(R.color.gray_lite));
                useraddress.setTextColor(getResources().getColor(R.color.gray_lite));
            }


            CheckBox checkBox = (CheckBox) view.findViewById(R.id.submitorder_dialog_itemcheck);
            // Both branches set the check state so a recycled row never keeps an earlier tick.
            // Only the row at checkPosion is checked.
            if (i == checkPosion) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            return view;
        }

        /**
         * Only stores the index; the caller must call notifyDataSetChanged for the change to show.
         */
        public void setCheckBoxPosion(int checkPosion) {
            this.checkPosion = checkPosion;
        }

    }
}
