/*
 * Compares two strings by UTF-16 code unit order when both are ASCII, otherwise by a
 * Chinese-locale Collator. A Collator tie falls back to code unit order, so distinct strings never
 * compare as equal.
 */
package com.bralemex.canteen.canteenuser.utils.intent;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 参数名排序: 英文按字典序，含中文时按拼音
 */
public class PinyinComparator implements Comparator<String> {
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(String o1, String o2) {
        if (isAscii(o1) && isAscii(o2)) {
            // ASCII order puts upper case first, so "B" (66) sorts before "b" (98).
            return o1.compareTo(o2);
        }
        int result = collator.compare(o1, o2);
        //拼音相同的不同参数名不能合并
        return result != 0 ? result : o1.compareTo(o2);
    }

    /**
     * Any char above 127 makes the string non-ASCII, and an empty string counts as ASCII.
     */
    private static boolean isAscii(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 127) {
                return false;
            }
        }
        return true;
    }
}
