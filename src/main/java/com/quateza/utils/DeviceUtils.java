/*
 * Returns build properties (OS release, model, brand) and the telephony device ID.
 */
package com.quateza.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils {
    static String cache = "";

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // Needs the phone-state permission: without it the call throws a SecurityException,
            // and it can also return null.
            return telephonyManager.getDeviceId();
        }
        return null;
    }
}
