package com.melvelia.ky.oaf.datahub.protocol;

/**
 * 'LK' 帧的组包、校验和拆包，以及指令码
 * <p>
 * Frame: 4C 4B 'LK' | LEN (2 bytes, high first: the bytes from TYPE to the end of the payload) |
 * TYPE ('/' request, 'o' ACK, 'O' data) | CMD (2) | PID (1) | payload | 03 | LRC (XOR of LEN..ETX).
 * A data frame's payload is the 2-byte respond code followed by the data; an ACK's payload is
 * the 2-byte status.
 */
public class PackageUtils {

    public enum ProtocolType {
        M2
    }

    public static final byte STX0 = 0x4c;
    public static final byte STX1 = 0x4b;
    public static final byte ETX = 0x03;
    public static final byte TYPE_REQUEST = 0x2f;
    public static final byte TYPE_ACK = 0x6f;
    public static final byte TYPE_DATA = 0x4f;

    public static final byte[] ERROR_SUCCESS = {0x30, 0x30};
    private static final byte[] ERROR_FRAME = {0x30, 0x31};

    // 管理
    public static final byte[] CMD_MANAGE_CLOSEDEVICE = {(byte) 0xd1, (byte) 0xa0};
    public static final byte[] CMD_MANAGE_SETSN = {(byte) 0xd1, 0x01};
    public static final byte[] CMD_MANAGE_GETSN = {(byte) 0xd1, 0x02};
    public static final byte[] CMD_MANAGE_SETPSAM = {(byte) 0xd1, 0x03};
    public static final byte[] CMD_MANAGE_SETBLENAME = {(byte) 0xd1, 0x04};
    public static final byte[] CMD_MANAGE_SETBLEMAC = {(byte) 0xd1, 0x05};
    public static final byte[] CMD_MANAGE_GETMACADDRNAME = {(byte) 0xd1, 0x06};
    public static final byte[] CMD_MANAGE_DOWNLOADBIN = {(byte) 0xd1, 0x07};
    public static final byte[] CMD_MANAGE_MPOSRESET = {(byte) 0xd1, 0x08};
    public static final byte[] CMD_MANAGE_MPOSHOME = {(byte) 0xd1, 0x09};
    public static final byte[] CMD_MANAGE_QRCODE = {(byte) 0xd1, 0x0a};
    // 设备
    public static final byte[] CMD_DEVICE_INFO = {(byte) 0xd2, 0x01};
    public static final byte[] CMD_DEVICE_RANDOM = {(byte) 0xd2, 0x02};
    public static final byte[] CMD_GET_BAT = {(byte) 0xd2, 0x03};
    public static final byte[] CMD_ECHO = {(byte) 0xd2, 0x04};
    public static final byte[] CMD_AUTH = {(byte) 0xd2, 0x05};
    public static final byte[] CMD_OP_BT = {(byte) 0xd2, 0x06};
    // 磁条卡
    public static final byte[] CMD_MAGTRACK_OPEN = {(byte) 0xd3, 0x01};
    public static final byte[] CMD_MAGTRACK_READ = {(byte) 0xd3, 0x02};
    public static final byte[] CMD_MAGTRACK_CLOSE = {(byte) 0xd3, 0x03};
    public static final byte[] CMD_CARD_IC_TRACK = {(byte) 0xd3, 0x04};
    // IC 卡
    public static final byte[] CMD_ICCARD_QUERY = {(byte) 0xd4, 0x01};
    public static final byte[] CMD_ICCARD_POWER_ON = {(byte) 0xd4, 0x02};
    public static final byte[] CMD_ICCARD_POWER_OFF = {(byte) 0xd4, 0x03};
    public static final byte[] CMD_ICCARD_SEND_APDU = {(byte) 0xd4, 0x04};
    public static final byte[] CMD_IDCARD_SEND_APDU = {(byte) 0xd4, 0x05};
    // PBOC
    public static final byte[] CMD_PBOC_OPTION_START = {(byte) 0xd5, 0x01};
    public static final byte[] CMD_PBOC_SECOND_AUTHORIZE = {(byte) 0xd5, 0x02};
    public static final byte[] CMD_PBOC_OPTION_END = {(byte) 0xd5, 0x03};
    // 密钥
    public static final byte[] CMD_PCIKEYMANAGE_LOADTEK = {(byte) 0xd6, 0x01};
    public static final byte[] CMD_PCIKEYMANAGE_GETKEYCHECKVALUE = {(byte) 0xd6, 0x02};
    public static final byte[] CMD_PCIKEYMANAGE_LOADAUTHENKEY = {(byte) 0xd6, 0x03};
    public static final byte[] CMD_PCIKEYMANAGE_LOADTMK = {(byte) 0xd6, 0x04};
    public static final byte[] CMD_PCIKEYMANAGE_LOADWK = {(byte) 0xd6, 0x05};
    public static final byte[] CMD_PCIKEYMANAGE_ENCRYPTEDDATA = {(byte) 0xd6, 0x06};
    // 密码键盘
    public static final byte[] CMD_PIN_BLOCK = {(byte) 0xd7, 0x01};
    public static final byte[] CMD_PIN_DATA_MAC = {(byte) 0xd7, 0x02};

    private ProtocolType protocolType;

    public void setProtocolVersion(ProtocolType type) {
        this.protocolType = type;
    }

    /**
     * 请求帧
     */
    public byte[] genRequestData(byte pid, byte[] instruction, byte[] params) {
        if (params == null) params = new byte[0];
        byte[] body = new byte[4 + params.length];
        body[0] = TYPE_REQUEST;
        body[1] = instruction[0];
        body[2] = instruction[1];
        body[3] = pid;
        System.arraycopy(params, 0, body, 4, params.length);
        return frame(body);
    }

    /**
     * 应答帧 (ACK)，ok 为 false 时带错误状态
     */
    public byte[] newRespondFrameACK_waitcmd(byte[] instruction, byte pid, boolean ok) {
        byte[] status = ok ? ERROR_SUCCESS : ERROR_FRAME;
        return frame(new byte[]{TYPE_ACK, instruction[0], instruction[1], pid, status[0], status[1]});
    }

    /**
     * 'LK' header, length field that matches the frame size, ETX in place and a matching LRC.
     */
    public boolean verifyFrame_new(byte[] data) {
        if (data == null || data.length < 10) return false;
        if (data[0] != STX0 || data[1] != STX1) return false;
        int len = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        if (len + 6 != data.length) return false;
        if (data[len + 4] != ETX) return false;
        return lrc(data, 2, len + 5) == data[len + 5];
    }

    /**
     * 数据帧中返回码之后的数据
     */
    public byte[] extractRespondData(byte[] data) {
        int len = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        int n = len - 6;
        if (n <= 0) return new byte[0];
        byte[] out = new byte[n];
        System.arraycopy(data, 10, out, 0, n);
        return out;
    }

    /**
     * 数据帧的两字节返回码
     */
    public byte[] extractRespondcode(byte[] data) {
        int len = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        if (len < 6) return new byte[0];
        return new byte[]{data[8], data[9]};
    }

    /**
     * Wraps TYPE..payload into a whole frame.
     */
    public static byte[] frame(byte[] body) {
        byte[] out = new byte[body.length + 6];
        out[0] = STX0;
        out[1] = STX1;
        out[2] = (byte) ((body.length >> 8) & 0xff);
        out[3] = (byte) (body.length & 0xff);
        System.arraycopy(body, 0, out, 4, body.length);
        out[body.length + 4] = ETX;
        out[body.length + 5] = lrc(out, 2, body.length + 5);
        return out;
    }

    /**
     * XOR of data[from..to).
     */
    public static byte lrc(byte[] data, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) x ^= data[i];
        return x;
    }
}
