/*
 * Shows an agreement page bundled with the app in a WebView, and gotoBack closes the screen.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bralemex.canteen.canteenuser.R;

public class LoginDealActivity extends BaseActivity {


    @BindView(R.id.web_logindeal)
    WebView web_logindeal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logindeal);
        ButterKnife.bind(this);

        web_logindeal.loadUrl("file:///android_asset/agreement.html");
    }

    public void gotoBack(View view) {
        finish();
    }
}
