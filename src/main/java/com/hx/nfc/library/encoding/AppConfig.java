/*
 * Static helpers for building framed messages and length-prefixed fields, plus a pair of tag
 * translation tables. appendField is the public entry point; CardInfoListener uses it to
 * concatenate card fields, each prefixed with a unit derived from half its character count.
 * buildFrame assembles a binary frame from two protocol characters, a header of length, tag, code
 * and flag characters, the payload, and a trailing tag with a checksum over header and payload.
 */
package com.hx.nfc.library.encoding;

public final class AppConfig {
    // 常量
    private static final String EMPTY        = "";

    /*
     * 方法描述： 组成应用报文的公用部分
     * 参数说明： char protocol1 应用报文的协议头1
     *          char protocol2 应用报文的协议头2
     *          char tag1 应用报文标签1
     *          char tag2 应用报文标签2
     *          char code 应用报文编码
     *          char flag 应用报文标志
     *          byte[] data 有效数据
     *          char tag3 校验码前的标签
     * 返 回 值： byte[] 返回组装后的报文
     */
    private static byte[] buildFrame(char protocol1, char protocol2, char tag1, char tag2, char code,
    		char flag, byte[] data, char tag3) {

        // A null payload counts as zero bytes. The length text is the payload size plus 4; for
        // example, 10 bytes gives "14".
        int dataLen = data != null ? data.length : 0;

        String length = "" + (dataLen + 4);
        int len = length.length();

        for (int i = len; i < 4; i++) {
            length = EMPTY + length;
        }

        // 将长度字段编成BCD码
        char[] len1 = CodecUtil.bytesToChars(CodecUtil.hexToBytes(length));

        // Header text: the first two length characters, then tag1, tag2, code and flag.
        String a = "" + len1[0];
        String b = a + len1[1];
        String c = b + tag1;
        String d = c + tag2;
        String e = d + code;
        String f = e + flag;
        byte[] bytes = CodecUtil.stringToBytes(f);

        int bytesLen = bytes.length;

        int dataBytesLen;
        if (data != null) {
            dataBytesLen = data.length;
        } else {
            dataBytesLen = 0;
        }

        // The checksum covers the header and payload only; the protocol characters and tag3 are
        // excluded.
        byte[] buffer1 = new byte[bytesLen + dataBytesLen];
        System.arraycopy(bytes, 0, buffer1, 0, bytesLen);
        if (data != null) {
            System.arraycopy(data, 0, buffer1, bytesLen, dataBytesLen);
        }

        char f1 = CodecUtil.checksum(buffer1);

        String j = "" + f1;
        String k = j + (int) f1;

        boolean flog = DebugFlag.enabled;

        byte[] temp = CodecUtil.stringToBytes("" + protocol1 + protocol2);
        int tempLen = temp.length;
        byte[] checkbyte = CodecUtil.stringToBytes("" + tag3 + f1);
        int checkbyteLen = checkbyte.length;
        // Final layout: protocol1 and protocol2, then the header, the payload, and lastly tag3
        // followed by the checksum character.
        byte[] result = new byte[tempLen + bytesLen + dataBytesLen + checkbyteLen];
        System.arraycopy(temp, 0, result, 0, tempLen);
        System.arraycopy(bytes, 0, result, tempLen, bytesLen);
        if (data != null) {
            System.arraycopy(data, 0, result, tempLen + bytesLen, dataBytesLen);
        }
        System.arraycopy(checkbyte, 0, result, tempLen + bytesLen + dataBytesLen, checkbyteLen);

        return result;
    }

    /**
     * Private variant of appendField for long fields. Lengths up to 254 and from 256 to 510 write
     * one unit of half the length. Any other length, including 255, writes a high and a low unit,
     * each halved. For example, 600 characters gives high 600>>8 = 2 and low 600-512 = 88, so the
     * units are 1 and 44.
     */
    private static String appendLongField(String frame, String field) {
        if (field.length() <= 254) {
            // 长度不超过254
            String len = "" + (char) (field.length() / 2);
            frame = frame + CodecUtil.bytesToHex(CodecUtil.stringToBytes(len)) + field;
        } else if (256 <= field.length() && field.length() <= 510)
        {
            // 长度在256到510之间
            String len = "" + (char) (field.length() / 2);
            frame = frame + "" + CodecUtil.bytesToHex(CodecUtil.stringToBytes(len)) + field;
        } else {
            // 其他长度：拆成高、低两部分分别编码
            int length2 = field.length() >> 8;
            int length1 = field.length() - (length2 << 8);
            frame = frame + ""
                    + CodecUtil.bytesToHex(CodecUtil.stringToBytes("" + (char) (length2 / 2)))
                    + CodecUtil.bytesToHex(CodecUtil.stringToBytes("" + (char) (length1 / 2)))
                    + field;
        }
        return frame;
    }

    /*
     * 在报文后追加一个字段：编码后的长度（字段长度的一半）加字段内容
     */
    public static String appendField(String frame, String field) {
        // The unit is the character whose code is field.length()/2, which is the byte count of hex
        // text. For example, an 8-character field gets unit 4, hex-encoded ahead of the field. Odd
        // lengths round down. field must not be null; CardInfoListener always passes non-null
        // strings.
        String length = "" + (char) (field.length() / 2);
        frame = frame + CodecUtil.bytesToHex(CodecUtil.stringToBytes(length)) + field;

        return frame;
    }

    /*
     * 标签编码
     */
    private static char encodeTag(int tag) {
        // Maps each listed tag to a compact code counting up from 0x01, with 0x15 left out.
        // Unlisted tags return 0xff00, which matches none of the codes.
        switch (tag) {
            case 0x04:
                return 0x01;
            case 0x05:
                return 0x02;
            case 0x08:
                return 0x03;
            case 0x09:
                return 0x04;
            case 0x0a:
                return 0x05;
            case 0x0b:
                return 0x06;
            case 0x0c:
                return 0x07;
            case 0x0d:
                return 0x08;
            case 0x0e:
                return 0x09;
            case 0x0f:
                return 0x0a;
            case 0x10:
                return 0x0b;
            case 0x11:
                return 0x0c;
            case 0x13:
                return 0x0d;
            case 0x14:
                return 0x0e;
            case 0x18:
                return 0x0f;
            case 0x19:
                return 0x10;
            case 0x1a:
                return 0x11;
            case 0x1c:
                return 0x12;
            case 0x21:
                return 0x13;
            case 0x22:
                return 0x14;
            case 0x27:
                return 0x16;
            case 0xfb:
                return 0x17;
            case 0xfc:
                return 0x18;
            case 0xff:
                return 0x19;
            default:
                return 0xff00;
        }
    }

    /*
     * 标签解码
     */
    private static int decodeTag(char tag) {

        // Codes with no case leave the result at 0.
        int result = 0;

        // Only the low six bits select the case, so for example 0x41 decodes like 0x01, to 0x04.
        // Code 0x15 also has a case here, though encodeTag never produces it.
        tag &= 0x3f;

        switch (tag) {
            case 0x01:
                result = 0x04;
                break;
            case 0x02:
                result = 0x05;
                break;
            case 0x03:
                result = 0x08;
                break;
            case 0x0d:
                result = 0x13;
                break;
            case 0x0e:
                result = 0x14;
                break;
            case 0x04:
                result = 0x09;
                break;
            case 0x05:
                result = 0x0a;
                break;
            case 0x06:
                result = 0x0b;
                break;
            case 0x07:
                result = 0x0c;
                break;
            case 0x0c:
                result = 0x11;
                break;
            case 0x08:
                result = 0x0d;
                break;
            case 0x09:
                result = 0x0e;
                break;
            case 0x0a:
                result = 0x0f;
                break;
            case 0x0b:
                result = 0x10;
                break;
            case 0x12:
                result = 0x1c;
                break;
            case 0x13:
                result = 0x21;
                break;
            case 0x14:
                result = 0x22;
                break;
            case 0x17:
                result = 0xfb;
                break;
            case 0x18:
                result = 0xfc;
                break;
            case 0x19:
                result = 0xff;
                break;
            case 0x0f:
                result = 0x18;
                break;
            case 0x10:
                result = 0x19;
                break;
            case 0x11:
                result = 0x1a;
                break;
            case 0x16:
                result = 0x27;
                break;
            case 0x15:
                result = 0x24;
                break;
        }

        return result;
    }
}
