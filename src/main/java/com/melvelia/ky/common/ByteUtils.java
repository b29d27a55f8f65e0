package com.melvelia.ky.common;

import java.nio.charset.StandardCharsets;

/**
 * 字节与字符串之间的转换工具
 */
public class ByteUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String byteArray2HexString(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    public static String byteArray2HexStringWithSpace(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(HEX[(data[i] >> 4) & 0x0f]).append(HEX[data[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * An odd-length string gets a leading 0.
     */
    public static byte[] hexString2ByteArray(String hex) {
        if (hex == null) return new byte[0];
        hex = hex.replace(" ", "");
        if (hex.length() % 2 != 0) hex = "0" + hex;
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }

    /**
     * Two bytes, high byte first, read as an unsigned number.
     */
    public static int byte2int(byte high, byte low) {
        return ((high & 0xff) << 8) | (low & 0xff);
    }

    /**
     * Two BCD bytes, high first: 0x01 0x23 is 123.
     */
    public static int bcdByteArray2Int(byte high, byte low) {
        return bcd(high) * 100 + bcd(low);
    }

    private static int bcd(byte b) {
        return ((b >> 4) & 0x0f) * 10 + (b & 0x0f);
    }

    /**
     * 0..9999 as two BCD bytes: 123 is 0x01 0x23.
     */
    public static byte[] int2BCDByteArray(int value) {
        int v = value % 10000;
        int high = v / 100;
        int low = v % 100;
        return new byte[]{(byte) (((high / 10) << 4) | (high % 10)), (byte) (((low / 10) << 4) | (low % 10))};
    }

    public static byte intByte(int value) {
        return (byte) (value & 0xff);
    }

    public static byte[] string2ASCIIByteArray(String s) {
        if (s == null) return new byte[0];
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * ASCII text up to the first NUL byte.
     */
    public static String asciiByteArray2String1(byte[] data) {
        if (data == null) return "";
        int end = 0;
        while (end < data.length && data[end] != 0) end++;
        return new String(data, 0, end, StandardCharsets.US_ASCII);
    }

    /**
     * Each byte as 8 binary digits.
     */
    public static String hexByteArray2BinaryStr(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder(data.length * 8);
        for (byte b : data) {
            for (int i = 7; i >= 0; i--) sb.append(((b >> i) & 1) == 1 ? '1' : '0');
        }
        return sb.toString();
    }

    /**
     * Binary digits, four at a time, as hex digits.
     */
    public static String binaryString2hexString(String bin) {
        if (bin == null || bin.length() % 4 != 0) return null;
        StringBuilder sb = new StringBuilder(bin.length() / 4);
        for (int i = 0; i < bin.length(); i += 4) {
            sb.append(HEX[Integer.parseInt(bin.substring(i, i + 4), 2)]);
        }
        return sb.toString();
    }

    /**
     * Each BCD byte as two ASCII digits: 0x12 0x34 gives "1234".
     */
    public static byte[] bcd2Ascii(byte[] bcd) {
        if (bcd == null) return new byte[0];
        byte[] out = new byte[bcd.length * 2];
        for (int i = 0; i < bcd.length; i++) {
            out[i * 2] = (byte) HEX[(bcd[i] >> 4) & 0x0f];
            out[i * 2 + 1] = (byte) HEX[bcd[i] & 0x0f];
        }
        return out;
    }
}
