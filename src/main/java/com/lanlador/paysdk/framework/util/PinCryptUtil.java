package com.lanlador.paysdk.framework.util;

/**
 * PIN 加密工具
 */
public class PinCryptUtil {
    /** 两个等长十六进制串按位异或 */
    public static String xorHex(String a, String b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length(); i++) {
            int x = Character.digit(a.charAt(i), 16) ^ Character.digit(b.charAt(i), 16);
            sb.append(Character.toUpperCase(Character.forDigit(x, 16)));
        }
        return sb.toString();
    }
}
