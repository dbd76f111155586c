/*
 * Shows the download address, and on the send view builds a plain-text ACTION_SEND intent and
 * opens the system chooser. The back view finishes the screen. Both clicks go through the one
 * onClick switch, keyed by view id.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.network.HttpUtils;

/**
 * 分享应用：把应用的下载页通过系统分享发给好友
 */
public class ApplicationShareActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_share);
        ((TextView) findViewById(R.id.share_link)).setText("下载地址：" + HttpUtils.URL_DOWNLOAD);
        findViewById(R.id.share_back).setOnClickListener(this);
        findViewById(R.id.share_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids that are not listed fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.share_back:
                finish();
                break;
            case R.id.share_send:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getApplicationInfo().loadLabel(getPackageManager()).toString());
                // Subject and text both use the app label, so renaming the app changes the shared
                // message as well.
                intent.putExtra(Intent.EXTRA_TEXT, "快来下载" + getApplicationInfo().loadLabel(getPackageManager()) + "：" + HttpUtils.URL_DOWNLOAD);
                // createChooser makes the system show the app picker every time instead of going
                // straight to a default sharing app.
                startActivity(Intent.createChooser(intent, "分享到"));
                break;
        }
    }
}
