/*
 * Lets an activity's content extend under the status bar and sets the bar's colour and icon shade,
 * chosen by API level. On 21+ the bar gets a colour, on 19 and 20 only a translucent flag, and
 * nothing earlier; dark icons are set only on 23+.
 */
package com.bralemex.canteen.canteenuser.utils.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏
 */
public class StateBarUtils {

    /**
     * 内容延伸到状态栏下面
     *
     * @param useThemeStatusBarColor   true: 状态栏用主题的colorPrimaryDark; false: 透明
     * @param withoutUseStatusBarColor true: 不改状态栏文字颜色; false: 状态栏文字用深色
     */
    public static void setStatusBar(Activity activity, boolean useThemeStatusBarColor, boolean withoutUseStatusBarColor) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            // This call replaces every system UI flag, so a light-status-bar flag set earlier is
            // cleared here; setStatusTextColor runs afterwards to add it back.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // setStatusBarColor has no effect without this flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (useThemeStatusBarColor) {
                TypedValue value = new TypedValue();
                // resolveRefs is true, so theme references are followed and value.data holds the
                // colour itself.
                activity.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, value, true);
                window.setStatusBarColor(value.data);
            } else {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // When true, the icons stay light, because the flags were just replaced without the
        // light-status-bar flag.
        if (!withoutUseStatusBarColor) {
            setStatusTextColor(true, activity);
        }
    }

    /**
     * @param dark true: 状态栏文字和图标用深色
     */
    public static void setStatusTextColor(boolean dark, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // The flags are read, changed and written back, so the layout flags set by
            // setStatusBar are kept.
            int flags = decorView.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The height is looked up by name in the system resources, and is 0 when the device
        // defines no such dimension.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
