package com.lanlador.paysdk.framework.util;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class HashUtil {
    /** MD5 摘要的十六进制串(32位) */
    public static String hashHex(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
