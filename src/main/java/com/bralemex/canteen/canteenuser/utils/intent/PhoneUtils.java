/*
 * Reads device and SIM details from TelephonyManager. Null results become "", and a
 * SecurityException, thrown when the permission is missing, also gives "". Every call looks up the
 * TelephonyManager again through Utils.getContext().
 */
package com.bralemex.canteen.canteenuser.utils.intent;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机信息(需要READ_PHONE_STATE权限，没有权限时返回 "")
 */
public class PhoneUtils {

    private static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) Utils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getIMEI() {
        try {
            return nonNull(getTelephonyManager().getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 有通话功能的是手机，否则是平板
     */
    public static boolean isPhone() {
        // No SecurityException is caught here, unlike in the other getters.
        return getTelephonyManager().getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static String getPhoneNumber() {
        try {
            return nonNull(getTelephonyManager().getLine1Number());
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 手机状态信息，每项一行
     */
    public static String getPhoneStatus() {
        TelephonyManager tm = getTelephonyManager();
        try {
            // One SecurityException from any getter throws away every line and returns ""; each
            // line ends with a newline, the last one too.
            return "DeviceId(IMEI) = " + nonNull(tm.getDeviceId()) + "\n"
                    + "Line1Number = " + nonNull(tm.getLine1Number()) + "\n"
                    + "NetworkOperatorName = " + nonNull(tm.getNetworkOperatorName()) + "\n"
                    + "PhoneType = " + tm.getPhoneType() + "\n"
                    + "SimOperatorName = " + nonNull(tm.getSimOperatorName()) + "\n"
                    + "SimState = " + tm.getSimState() + "\n";
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
