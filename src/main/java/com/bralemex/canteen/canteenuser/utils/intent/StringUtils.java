/*
 * String checks that accept null.
 */
package com.bralemex.canteen.canteenuser.utils.intent;

public class StringUtils {

    /**
     * null或长度为0
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * null或只有空白字符
     */
    public static boolean isSpace(String s) {
        // trim() removes characters up to U+0020, so a string of only tabs and newlines counts as
        // blank.
        return s == null || s.trim().length() == 0;
    }

    /**
     * 比较内容是否相同，两个都为null时相同
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // Only the text is compared, so a StringBuilder holding "ab" equals the String "ab".
        return a.toString().equals(b.toString());
    }
}
