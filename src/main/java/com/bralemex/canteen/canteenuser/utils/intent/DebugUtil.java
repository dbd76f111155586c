/*
 * Logs at error level, under the default tag "canteen" or a given one, only while
 * CanteenApplication.isDebug is true.
 */
package com.bralemex.canteen.canteenuser.utils.intent;

import android.util.Log;

import com.bralemex.canteen.canteenuser.CanteenApplication;

/**
 * 调试日志，只在调试包输出
 */
public class DebugUtil {
    private static final String TAG = "canteen";

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        if (CanteenApplication.isDebug) {
            // String.valueOf turns a null msg into the text "null".
            Log.e(tag, String.valueOf(msg));
        }
    }
}
