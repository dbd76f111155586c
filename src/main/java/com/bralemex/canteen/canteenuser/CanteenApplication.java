/*
 * Keeps the single Application instance and, in onCreate, records whether the build is debuggable
 * before giving the context to Utils and HttpUtils. Other classes should read isDebug and
 * getInstance only after onCreate has run.
 */
package com.bralemex.canteen.canteenuser;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.bralemex.canteen.canteenuser.network.HttpUtils;
import com.bralemex.canteen.canteenuser.utils.intent.Utils;

public class CanteenApplication extends Application {
    //调试包才显示异常信息
    public static boolean isDebug;
    /**
     * Null until onCreate runs, then set once and never cleared.
     */
    private static CanteenApplication instance;

    public static CanteenApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        //全局context: SP、版本号、手机信息
        Utils.init(this);
        //网络请求需要context(缓存目录)
        HttpUtils.getInstance().setContext(this);
    }
}
