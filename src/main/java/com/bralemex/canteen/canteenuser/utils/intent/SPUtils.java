/*
 * Thin wrapper over one SharedPreferences. The constructor is package-private, so instances come
 * from this package, such as Utils.getSpUtils().
 */
package com.bralemex.canteen.canteenuser.utils.intent;

import android.content.SharedPreferences;

/**
 * SharedPreferences读写
 */
public class SPUtils {
    private final SharedPreferences sp;

    SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public void put(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get that follows already sees the new value.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    /**
     * 没有时返回 ""
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }
}
