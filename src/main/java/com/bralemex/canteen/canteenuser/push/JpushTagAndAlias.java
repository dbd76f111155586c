/*
 * Registers a push alias asynchronously: setAlias screens the alias and posts it, as a message's
 * object, to a shared static Handler, whose handleMessage logs each message by its what code. The
 * alias callback reports each outcome through a log line and a toast, and on a timeout reposts the
 * same alias to that Handler a minute later. The callback reads mHandler only when it is invoked,
 * so its earlier declaration never sees the field before class initialization sets it.
 */
package com.bralemex.canteen.canteenuser.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.TagAliasCallback;

import com.bralemex.canteen.canteenuser.CanteenApplication;

import java.util.Set;

public class JpushTagAndAlias {
    // 本类实现了别名设置与回调

    private static final String TAG = JpushTagAndAlias.class.getName();

    /**
     * Message what code shared by setAlias, the timeout retry and handleMessage; all three must
     * agree on it.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * 设置极光别名
     *
     * @param mContext
     * @param alias    别名
     */
    public static void setAlias(Activity mContext, String alias) {
        // An empty or null alias is dropped silently, with no callback or toast.
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        // An alias rejected by ExampleUtil is also dropped without any feedback.
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias)); // 异步handler设置
    }

    private static final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;
                // Timeout case: the same alias is reposted with a delay of 1000 * 60 = 60000 ms.
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    // 延迟60秒来调用Handler设置别名
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
            // Runs for every code, so success, timeout and other failures all toast the same text
            // that was logged, using the application instance as context.
            ExampleUtil.showToast(logs, CanteenApplication.getInstance());
        }
    };

    @SuppressLint("HandlerLeak")
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any what other than MSG_SET_ALIAS only logs its number.
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };
}
