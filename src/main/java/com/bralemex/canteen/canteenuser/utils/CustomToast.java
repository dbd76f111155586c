/*
 * Enum singleton that keeps at most one toast on screen. Each show cancels the toast held in
 * mToast, then makes a new one, optionally centred, and shows it.
 */
package com.bralemex.canteen.canteenuser.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bralemex.canteen.canteenuser.CanteenApplication;

/**
 * 单例Toast，新的提示替换旧的提示
 */
public enum CustomToast {
    INSTANCE;

    private Toast mToast;

    public void showToast(Context context, String msg) {
        show(context, msg, false);
    }

    /**
     * 在屏幕中间显示的提示
     */
    public void showHightToast(Context context, String msg) {
        show(context, msg, true);
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    private void show(Context context, String msg, boolean center) {
        // Cancelling first is what makes a new message replace the old one instead of queueing
        // behind it.
        cancelToast();
        //fragment回调时getActivity()可能为空，使用Application
        Context appContext = context != null ? context.getApplicationContext() : CanteenApplication.getInstance();
        // This runs on the caller's thread; unlike ExampleUtil.showToast, nothing here posts to
        // the main thread.
        mToast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        if (center) {
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }
        mToast.show();
    }
}
