/*
 * Shows the app label from the package manager and the version name from AppUtils in two
 * TextViews. The back view finishes the screen, and nothing here keeps state or makes requests.
 */
package com.bralemex.canteen.canteenuser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bralemex.canteen.canteenuser.R;
import com.bralemex.canteen.canteenuser.utils.intent.AppUtils;

/**
 * 关于我们：应用名称和版本
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ((TextView) findViewById(R.id.about_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        ((TextView) findViewById(R.id.about_version)).setText("版本号：" + AppUtils.getAppVersionName());
        // Finishing returns to whichever screen opened this one. No result is set.
        findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
