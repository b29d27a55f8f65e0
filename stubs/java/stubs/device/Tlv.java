package stubs.device;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in helper: builds BER-TLV for the card stand-ins.
 */
public final class Tlv {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public Tlv put(int tag, byte[] value) {
        if (tag > 0xff) out.write((tag >> 8) & 0xff);
        out.write(tag & 0xff);
        if (value.length > 127) out.write(0x81);
        out.write(value.length);
        out.write(value, 0, value.length);
        return this;
    }

    public Tlv put(int tag, String hex) {
        return put(tag, hex(hex));
    }

    public Tlv put(int tag, Tlv inner) {
        return put(tag, inner.bytes());
    }

    public byte[] bytes() {
        return out.toByteArray();
    }

    public static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        return b;
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xff));
        return sb.toString();
    }
}
