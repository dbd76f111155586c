/*
 * Shows the result of a WeChat Pay request and lets the user leave to the order or main screen.
 * onCreate binds the views, sets this activity as click listener and passes the launching intent
 * to the WeChat API, which calls back onResp. onResp reads the saved order price and id from
 * shared preferences and writes the result text. onNewIntent repeats the hand-off for later
 * intents to the same instance, and onClick uses the stored order id.
 */
package com.bralemex.canteen.canteenuser.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.activity.MainActivity;
import com.bralemex.canteen.canteenuser.activity.UserOrderDetailActivity;
import com.bralemex.canteen.canteenuser.utils.intent.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {
    /**
     * Created in onCreate and reused by onNewIntent for each later intent delivered to this
     * instance.
     */
    private IWXAPI api;
    /*微信支付的appid*/
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    @BindView(R.id.wx_paysuccess_return_main)
    ImageView returnMian;
    @BindView(R.id.wx_paysuccess_return_order)
    ImageView returnOrder;
    @BindView(R.id.wx_paysuccess_payprice)
    TextView payPrice;
    @BindView(R.id.wxentry_return)
    ImageView iv_return;

    /**
     * Set only in onResp, from the same preference key in every branch, and then used only in the
     * result text.
     */
    private String orderPrice;

    /**
     * Set only in onResp; if no response has reached this instance yet, it is still null when the
     * order button is clicked.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        ButterKnife.bind(this);
        returnMian.setOnClickListener(this);
        returnOrder.setOnClickListener(this);
        iv_return.setOnClickListener(this);
        // handleIntent passes the payment result to onResp. It has to run after ButterKnife.bind
        // because onResp writes to the bound views, and after the listeners are set because setting
        // one makes its view clickable again, undoing onResp's setClickable(false).
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest callback intent, so later reads do not see the
        // launching one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // errCode 0 takes the success branch, -1 the failure branch, and every other code the
        // default branch; all three read the order id so the order button has a value whatever the
        // outcome.
        switch (baseResp.errCode) {
            case 0:
                orderPrice = Utils.getSpUtils().getString("wxpay_orderprice");
                orderId = Utils.getSpUtils().getString("wxpay_orderid");
                payPrice.setText("您已成功支付" + orderPrice + "元");
                break;
            case -1:
                orderPrice = Utils.getSpUtils().getString("wxpay_orderprice");
                orderId = Utils.getSpUtils().getString("wxpay_orderid");
                // After a failed payment only the back and main buttons respond, because the order
                // button no longer reacts to taps.
                returnOrder.setClickable(false);
                payPrice.setText("支付失败");
                break;
            default:
                orderPrice = Utils.getSpUtils().getString("wxpay_orderprice");
                orderId = Utils.getSpUtils().getString("wxpay_orderid");
                returnOrder.setClickable(false);
                payPrice.setText("取消支付");
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, and every branch ends by finishing this activity so it does not
        // stay on the back stack.
        switch (v.getId()) {
            case R.id.wxentry_return:
                this.finish();
                break;
            case R.id.wx_paysuccess_return_main:
                startActivity(new Intent(WXPayEntryActivity.this, MainActivity.class));
                finish();
                break;
            case R.id.wx_paysuccess_return_order:
                Intent intent=new Intent(WXPayEntryActivity.this, UserOrderDetailActivity.class);
                // Sends the id read in onResp under the order_id key, so the detail screen opens
                // the order that was just paid.
                intent.putExtra("order_id",orderId);
                startActivity(intent);
                finish();
                break;
        }
    }


}
