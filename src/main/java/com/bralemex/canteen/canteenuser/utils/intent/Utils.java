/*
 * Holds the application context set by init and hands out a wrapper over the default preferences;
 * getContext throws until init has been called.
 */
package com.bralemex.canteen.canteenuser.utils.intent;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 全局context，由CanteenApplication初始化
 */
public class Utils {
    private static Context context;

    private Utils() {
    }

    public static void init(Context context) {
        // Only the application context is kept, never the Context that was passed in, so no
        // Activity is held here.
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("Utils.init(context) was not called");
        }
        return context;
    }

    /**
     * 应用默认的SharedPreferences
     */
    public static SPUtils getSpUtils() {
        // Each call builds a new wrapper over the same default preferences.
        return new SPUtils(PreferenceManager.getDefaultSharedPreferences(getContext()));
    }
}
