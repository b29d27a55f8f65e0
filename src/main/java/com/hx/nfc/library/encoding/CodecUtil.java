package com.hx.nfc.library.encoding;

import java.util.ArrayList;

/**
 * 编解码工具：十六进制、字符与字节、TLV 解析
 */
public final class CodecUtil {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private CodecUtil() {
    }

    /**
     * TLV list as the card library hands it over: each item is a tag size (1 or 2), the tag
     * bytes, a length (one byte; 0x81 then one byte; 0x82 then two bytes) and the value bytes.
     * Returns null when the buffer is empty or an item is cut short or has another tag size.
     */
    public static ArrayList<TlvItem> parseTlv(byte[] buffer) {
        if (buffer == null || buffer.length == 0) return null;
        ArrayList<TlvItem> items = new ArrayList<TlvItem>();
        int i = 0;
        while (i < buffer.length) {
            int type = buffer[i++] & 0xff;
            if (type != 1 && type != 2) return null;
            if (i + type >= buffer.length) return null;
            char tag0 = (char) (buffer[i++] & 0xff);
            char tag1 = type == 2 ? (char) (buffer[i++] & 0xff) : 0;
            int len = buffer[i++] & 0xff;
            if (len == 0x81) {
                if (i >= buffer.length) return null;
                len = buffer[i++] & 0xff;
            } else if (len == 0x82) {
                if (i + 1 >= buffer.length) return null;
                len = ((buffer[i] & 0xff) << 8) | (buffer[i + 1] & 0xff);
                i += 2;
            }
            if (i + len > buffer.length) return null;
            items.add(new TlvItem(type, tag0, tag1, len, new String(bytesToChars(copy(buffer, i, len)))));
            i += len;
        }
        return items;
    }

    private static byte[] copy(byte[] src, int off, int len) {
        byte[] out = new byte[len];
        System.arraycopy(src, off, out, 0, len);
        return out;
    }

    public static String bytesToHex(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Each char's low byte.
     */
    public static byte[] stringToBytes(String s) {
        if (s == null) return new byte[0];
        byte[] out = new byte[s.length()];
        for (int i = 0; i < out.length; i++) out[i] = (byte) s.charAt(i);
        return out;
    }

    /**
     * Each byte as a char 0..255.
     */
    public static char[] bytesToChars(byte[] data) {
        if (data == null) return new char[0];
        char[] out = new char[data.length];
        for (int i = 0; i < data.length; i++) out[i] = (char) (data[i] & 0xff);
        return out;
    }

    /**
     * An odd-length string gets a leading 0.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) return new byte[0];
        if (hex.length() % 2 != 0) hex = "0" + hex;
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }

    /**
     * XOR of all bytes, as a char 0..255.
     */
    public static char checksum(byte[] data) {
        int x = 0;
        if (data != null) {
            for (byte b : data) x ^= b & 0xff;
        }
        return (char) x;
    }
}
