/*
 * Checks push tag and alias strings against an allowed character set, and shows a short toast from
 * any thread by posting it to the main looper.
 */
package com.bralemex.canteen.canteenuser.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 极光推送别名的校验和提示
 */
public class ExampleUtil {
    //别名只能是数字、字母、下划线、中文和 @!#$&*+=.|
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    /**
     * The whole string must match, so the empty string fails because the class needs at least one
     * character, and a null s throws from matcher().
     */
    public static boolean isValidTagAndAlias(String s) {
        return TAG_ALIAS.matcher(s).matches();
    }

    /**
     * 回调可能在子线程，切到主线程显示
     */
    public static void showToast(final String toast, final Context context) {
        // The toast appears later on the main thread, and the context stays referenced until the
        // Runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
