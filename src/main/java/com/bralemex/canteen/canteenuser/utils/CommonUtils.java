/*
 * Formats a millisecond timestamp with a pattern the caller gives, in the default locale and time
 * zone. A new formatter is built on each call, so callers never share one.
 */
package com.bralemex.canteen.canteenuser.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    /**
     * 按格式显示时间
     *
     * @param pattern 格式，如 "MM月dd日 HH：mm"
     * @param millis  毫秒时间戳
     */
    public static String getSimpleDate(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(millis));
    }
}
