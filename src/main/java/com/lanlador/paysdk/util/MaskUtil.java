package com.lanlador.paysdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanlador.paysdk.framework.core.AppEnvService;

import java.util.Locale;

/**
 * 格式、掩码与设备信息工具
 */
public class MaskUtil {

    /** 是否配置了 mpos 设备 */
    public static boolean hasMposDevices() {
        AppEnvService env = AppEnvService.getInstance();
        return env != null && env.driverManager != null && env.driverManager.getDriverCount() > 0;
    }

    public static boolean isSupportSwipe() {
        return hasMposDevices();
    }

    /** 金额: 大于0, 最多两位小数 */
    public static boolean isValidAmount(String amount) {
        if (amount == null || !amount.matches("\\d+(\\.\\d{1,2})?")) return false;
        return Double.parseDouble(amount) > 0;
    }

    /** 卡号: 13到19位数字 */
    public static boolean isValid(String cardNo) {
        return cardNo != null && cardNo.matches("\\d{13,19}");
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceType(Context context) {
        return Build.MODEL;
    }

    public static String getDeviceUuid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** 每4位一组 */
    public static String formatCardNumber(String cardNo) {
        if (cardNo == null) return "";
        cardNo = cardNo.replace(" ", ""); // a number as typed may carry the spaces already
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cardNo.length(); i++) {
            if (i > 0 && i % 4 == 0) sb.append(' ');
            sb.append(cardNo.charAt(i));
        }
        return sb.toString();
    }

    /** 保留前4位和后4位 */
    public static String maskCardNumber(String cardNo) {
        if (cardNo == null || cardNo.length() <= 8) return cardNo;
        return cardNo.substring(0, 4) + " **** **** " + cardNo.substring(cardNo.length() - 4);
    }

    /** 只显示姓名最后一个字 */
    public static String maskName(String name) {
        if (TextUtils.isEmpty(name)) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length() - 1; i++) sb.append('*');
        return sb.append(name.charAt(name.length() - 1)).toString();
    }

    /** "\\uXXXX" 形式的码位转为字符 */
    public static String decodeUnicode(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            if (s.startsWith("\\u", i) && i + 2 < s.length()) {
                int end = i + 2;
                while (end < s.length() && end < i + 7 && Character.digit(s.charAt(end), 16) >= 0) end++;
                sb.appendCodePoint(Integer.parseInt(s.substring(i + 2, end), 16));
                i = end;
            } else {
                sb.append(s.charAt(i++));
            }
        }
        return sb.toString();
    }

    public static String formatAmount(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
