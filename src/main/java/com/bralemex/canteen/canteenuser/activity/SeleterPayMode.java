/*
 * Pays one order by WeChat or Alipay; the order id and price arrive as intent extras. Both paths
 * build the same out_trade_no and pay_fee map, sign it and ask the pay server for payment data.
 * The WeChat path hands a PayReq to the WeChat app and stores the order in SharedPreferences for
 * the result screen. The Alipay path runs PayTask on the io thread, then reports the result to the
 * server before opening PaySuccess.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.bean.AliPayBean;
import com.bralemex.canteen.canteenuser.bean.WxPayBean;
import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.CustomToast;
import com.bralemex.canteen.canteenuser.utils.intent.SNUtils;
import com.bralemex.canteen.canteenuser.utils.intent.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.TreeMap;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 选择支付方式：微信或支付宝。微信的结果由wxapi.WXPayEntryActivity显示，支付宝成功后到PaySuccess
 */
public class SeleterPayMode extends BaseActivity implements View.OnClickListener {
    /*微信支付的appid，与WXPayEntryActivity相同*/
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /*支付宝支付成功的resultStatus*/
    private static final String ALIPAY_SUCCESS = "9000";

    /**
     * Taken from the intent as they are. A missing extra stays null and is still shown and sent.
     */
    private String orderId;
    private String orderPrice;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleter_pay_mode);
        orderId = getIntent().getStringExtra("orderId");
        orderPrice = getIntent().getStringExtra("orderPrice");
        ((TextView) findViewById(R.id.seleter_pay_price)).setText("支付金额：" + orderPrice + "元");
        findViewById(R.id.seleter_pay_back).setOnClickListener(this);
        findViewById(R.id.seleter_pay_wechat).setOnClickListener(this);
        findViewById(R.id.seleter_pay_alipay).setOnClickListener(this);
        // Registers the app id with WeChat once per screen, before any sendReq.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.registerApp(APP_ID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.seleter_pay_back:
                finish();
                break;
            case R.id.seleter_pay_wechat:
                wxPay();
                break;
            case R.id.seleter_pay_alipay:
                aliPay();
                break;
        }
    }

    /**
     * The pay requests carry the order the same way as /payfornullpayfee: out_trade_no and pay_fee.
     */
    private TreeMap<String, Object> orderParameter() {
        // Cleared so that keys from an earlier request are not sent or signed.
        TreeMap<String, Object> parameter = HttpUtils.getInstance().getParameter();
        parameter.clear();
        parameter.put("out_trade_no", orderId);
        parameter.put("pay_fee", orderPrice);
        // Returned without a sign, so callers can add keys such as result first and sign last.
        return parameter;
    }

    /**
     * 微信支付：/wechat 取得预支付参数，再由微信客户端支付
     */
    private void wxPay() {
        TreeMap<String, Object> parameter = orderParameter();
        parameter.put("sign", SNUtils.getSn(parameter));
        addSubscription(HttpUtils.getInstance().getPayServer().getWXPayInfo(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WxPayBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                    }

                    @Override
                    public void onNext(WxPayBean bean) {
                        // A non-200 code or missing data shows the server's message and stops
                        // before anything is stored.
                        if (bean.getCode() != 200 || bean.getData() == null) {
                            CustomToast.INSTANCE.showToast(SeleterPayMode.this, bean.getMessage());
                            return;
                        }
                        // WeChat's response carries neither; WXPayEntryActivity reads them back.
                        Utils.getSpUtils().put("wxpay_orderid", orderId);
                        Utils.getSpUtils().put("wxpay_orderprice", orderPrice);
                        PayReq req = new PayReq();
                        req.appId = APP_ID;
                        req.partnerId = bean.getData().getPartnerid();
                        req.prepayId = bean.getData().getPrepayid();
                        req.packageValue = bean.getData().getPackageValue();
                        req.nonceStr = bean.getData().getNoncestr();
                        req.timeStamp = bean.getData().getTimestamp();
                        req.sign = bean.getData().getSign();
                        // sendReq returns false when the request cannot be handed to WeChat. The
                        // order keys are already stored either way.
                        if (!api.sendReq(req)) {
                            CustomToast.INSTANCE.showToast(SeleterPayMode.this, "无法打开微信支付");
                        }
                    }
                }));
    }

    /**
     * 支付宝支付：/alipay 取得订单串，PayTask在io线程里支付(它会阻塞)，成功后回传/alipayreturn
     */
    private void aliPay() {
        TreeMap<String, Object> parameter = orderParameter();
        parameter.put("sign", SNUtils.getSn(parameter));
        addSubscription(HttpUtils.getInstance().getPayServer().getAliPayInfo(parameter)
                .flatMap(new Func1<AliPayBean, Observable<Map<String, String>>>() {
                    @Override
                    public Observable<Map<String, String>> call(AliPayBean bean) {
                        // Returning Observable.error sends a bad reply to onError, where showError
                        // shows its message, or the generic text in release builds.
                        if (bean.getCode() != 200 || TextUtils.isEmpty(bean.getData())) {
                            return Observable.error(new Exception(bean.getMessage()));
                        }
                        // payV2 blocks until the Alipay flow ends. It is called inside flatMap, so
                        // it runs on the io thread chosen by subscribeOn and not on the main
                        // thread.
                        return Observable.just(new PayTask(SeleterPayMode.this).payV2(bean.getData(), true));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                    }

                    @Override
                    public void onNext(Map<String, String> result) {
                        // Any status but ALIPAY_SUCCESS shows memo. For example, status "6001"
                        // with an empty memo shows 支付未完成(6001).
                        String status = result.get("resultStatus");
                        if (ALIPAY_SUCCESS.equals(status)) {
                            aliPayReturn(result.get("result"));
                        } else {
                            String memo = result.get("memo");
                            CustomToast.INSTANCE.showToast(SeleterPayMode.this,
                                    TextUtils.isEmpty(memo) ? "支付未完成(" + status + ")" : memo);
                        }
                    }
                }));
    }

    /**
     * 支付宝支付成功的结果回传服务器，然后到支付成功界面
     */
    private void aliPayReturn(String result) {
        TreeMap<String, Object> parameter = orderParameter();
        // Added after the order keys and before signing, so the sign covers the Alipay result too.
        parameter.put("result", result);
        parameter.put("sign", SNUtils.getSn(parameter));
        addSubscription(HttpUtils.getInstance().getPayServer().setAliPayInfo(parameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showError(e);
                    }

                    @Override
                    public void onNext(Object o) {
                        // Any reply from the server opens PaySuccess whatever it contains. Only a
                        // failed request keeps the user on this screen.
                        Intent intent = new Intent(SeleterPayMode.this, PaySuccess.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("orderPrice", orderPrice);
                        startActivity(intent);
                        finish();
                    }
                }));
    }
}
