/*
 * Shows the amount just paid and offers two ways on: back to MainActivity, or to
 * UserOrderDetailActivity for the paid order. The order id and price arrive as "orderId" and
 * "orderPrice" extras. The id is kept in a field so onClick can forward it, and the activity stays
 * open after either target starts.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralemex.canteen.canteenuser.R;

public class PaySuccess extends AppCompatActivity implements  View.OnClickListener{

    @BindView(R.id.paysuccess_return_main)
    ImageView returnMian;
    @BindView(R.id.paysuccess_return_order)
    ImageView returnOrder;
    @BindView(R.id.paysuccess_payprice)
    TextView payPrice;
    private String orderId;
    private String orderPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        orderPrice = intent.getStringExtra("orderPrice");
        // A missing "orderPrice" extra makes the text read "null" where the amount would be, since
        // string concatenation turns a null into "null".
        payPrice.setText("您已成功支付"+orderPrice+"元");
        returnMian.setOnClickListener(this);
        returnOrder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.paysuccess_return_main:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.paysuccess_return_order:
                Intent intent = new Intent(this, UserOrderDetailActivity.class);
                // Forwarded under "order_id", a different key from the "orderId" this screen
                // received.
                intent.putExtra("order_id",orderId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
