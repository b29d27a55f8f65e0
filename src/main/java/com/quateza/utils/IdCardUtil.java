package com.quateza.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号校验 (18 位): 通过返回 "", 否则返回错误提示.
 */
public class IdCardUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static String validate(String idNumber) {
        if (idNumber == null || idNumber.length() != 18) {
            return "身份证号码长度应为18位";
        }
        String id = idNumber.toUpperCase(Locale.ROOT);
        if (!id.substring(0, 17).matches("\\d{17}")) {
            return "身份证号码前17位应为数字";
        }
        String birth = id.substring(6, 14);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        fmt.setLenient(false);
        try {
            Date date = fmt.parse(birth);
            if (date.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
                return "身份证生日无效";
            }
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CODES[sum % 11] != id.charAt(17)) {
            return "身份证号码校验位错误";
        }
        return "";
    }
}
