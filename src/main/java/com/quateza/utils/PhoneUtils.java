package com.quateza.utils;

/**
 * 按手机号号段判断运营商: TYPE_FIRST 移动, TYPE_SECOND 联通, TYPE_THIRD 电信, 其他返回 "".
 */
public class PhoneUtils {

    public static final String TYPE_FIRST = "1";
    public static final String TYPE_SECOND = "2";
    public static final String TYPE_THIRD = "3";

    private static final String[] MOBILE = {"134", "135", "136", "137", "138", "139", "147", "148", "150", "151",
            "152", "157", "158", "159", "172", "178", "182", "183", "184", "187", "188", "195", "197", "198"};
    private static final String[] UNICOM = {"130", "131", "132", "145", "146", "155", "156", "166", "167", "171",
            "175", "176", "185", "186", "196"};
    private static final String[] TELECOM = {"133", "149", "153", "173", "174", "177", "180", "181", "189", "190",
            "191", "193", "199"};

    public static String getPhoneType(String phone) {
        if (phone == null) return "";
        String p = phone.replace(" ", "");
        if (p.startsWith("+86")) p = p.substring(3);
        if (!p.matches("1\\d{10}")) return "";
        String prefix = p.substring(0, 3);
        if (contains(MOBILE, prefix)) return TYPE_FIRST;
        if (contains(UNICOM, prefix)) return TYPE_SECOND;
        if (contains(TELECOM, prefix)) return TYPE_THIRD;
        return "";
    }

    private static boolean contains(String[] list, String s) {
        for (String x : list) {
            if (x.equals(s)) return true;
        }
        return false;
    }
}
