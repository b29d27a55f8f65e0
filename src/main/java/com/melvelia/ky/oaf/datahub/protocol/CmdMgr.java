/*
 * Builds the payload for each device command and passes it, with its instruction constant from
 * PackageUtils, to writeData, which posts a RequestData on the default EventBus. None of the
 * public methods returns a result. The answer comes back separately as a RespondData, which MPos
 * matches by instruction and rebroadcasts as a typed event. Commands without parameters send an
 * empty payload, while the others pack their arguments into a fixed or concatenated byte layout.
 */
package com.melvelia.ky.oaf.datahub.protocol;

import android.util.Log;

import com.melvelia.ky.common.ByteUtils;

import de.greenrobot.event.EventBus;

/**
 * MPOS 指令管理器，提供 MPos 接口
 */
public class CmdMgr {

    /**
     * Created eagerly, and the private constructor means every caller shares it, though the class
     * itself holds no state.
     */
    private static CmdMgr ourInstance = new CmdMgr();

    public static CmdMgr getInstance() {
        return ourInstance;
    }

    private CmdMgr() {
    }

    /**
     * 把数据和指令一起发送出去，由 MPos 类接收操作结果并返回相应的信息
     * @param instruction
     * @param data
     */
    private void writeData(byte[] instruction, byte[] data) {
        // Every command goes through this one post, and nothing here waits for or checks a reply,
        // so callers must listen for the matching event that MPos posts.
        EventBus.getDefault().post(new RequestData(instruction, data));
    }

    /**
     * Sends the IC power-off instruction with an empty payload; getICPowerOFF uses the same
     * instruction but carries a one-byte mode.
     */
    public void powerOffIC(){
        writeData(PackageUtils.CMD_ICCARD_POWER_OFF,new byte[]{});
    }

    public void getDevInfo() {
        writeData(PackageUtils.CMD_DEVICE_INFO, new byte[0]);
    }

    public void getCloseDevice() {
        writeData(PackageUtils.CMD_MANAGE_CLOSEDEVICE, new byte[]{});
    }

    public void getBat() {
        writeData(PackageUtils.CMD_GET_BAT, new byte[0]);
    }

    /**
     * 注意参数是字符串
     * @param sn
     */
    public void setSN(String sn) {
        // getBytes uses the platform default charset, and the payload is exactly those encoded
        // bytes, with nothing added here.
        writeData(PackageUtils.CMD_MANAGE_SETSN, sn.getBytes());
    }

    public void echo(byte[] data) {
        writeData(PackageUtils.CMD_ECHO, data);
    }

    /**
     * 操作蓝牙，需提供ble的address
     * @param open
     * @param addr
     */
    public void opBT(boolean open, String addr) {
        byte[] instruction = PackageUtils.CMD_OP_BT;
        // The payload is 7 bytes: byte 0 is 1 to open or 0 to close, and bytes 1 to 6 hold the
        // address. Example: "AA:BB:CC:DD:EE:FF" loses its colons to give 12 hex digits, which
        // parse to 6 bytes copied into data[1..6].
        byte[] data = new byte[7];
        data[0] = (byte) (open?1:0);
        byte[] addrByte = ByteUtils.hexString2ByteArray(addr.replace(":", ""));
        // arraycopy needs at least 6 parsed bytes or it throws IndexOutOfBoundsException; any
        // bytes past the sixth are dropped.
        System.arraycopy(addrByte,0,data,1,6);
        writeData(instruction, data);
    }

    public void auth(String seed) {
        byte[] instruction = PackageUtils.CMD_AUTH;
        byte[] data = ByteUtils.string2ASCIIByteArray("");
        Log.e("Auth", ByteUtils.byteArray2HexStringWithSpace(data));
        writeData(instruction, data);
    }

    public void getMacName() {
        writeData(PackageUtils.CMD_MANAGE_GETMACADDRNAME, new byte[]{});
    }

    /**
     * 复位
     */
    public void getManageMposReset() {
        writeData(PackageUtils.CMD_MANAGE_MPOSRESET, new byte[0]);
    }

    /**
     * 软复位
     */
    public void getManageMposHome() {
        writeData(PackageUtils.CMD_MANAGE_MPOSHOME, new byte[0]);
    }

    /**
     * 查询IC卡状态
     */
    public void getICState() {
        writeData(PackageUtils.CMD_ICCARD_QUERY, new byte[0]);
    }

    /**
     * 上电指令
     * @param mode
     * @param slotNumber
     * @param cardPower
     */
    public void getICPowerON(byte mode, byte slotNumber, byte[] cardPower) {
        byte[] instruction = PackageUtils.CMD_ICCARD_POWER_ON;
        // Fixed 6-byte payload: mode, slot number, then the first 4 bytes of cardPower. A
        // cardPower shorter than 4 throws ArrayIndexOutOfBoundsException, and extra bytes are
        // ignored.
        byte[] data = new byte[6];
        data[0] = mode; //类型
        data[1] = slotNumber;
        for (int i = 2; i < data.length; i++) {
            data[i] = cardPower[i - 2];
        }
        writeData(instruction, data);
    }

    /**
     * 下电指令
     * @param mode
     */
    public void getICPowerOFF(byte mode) {
        writeData(PackageUtils.CMD_ICCARD_POWER_OFF, new byte[]{mode});
    }

    public void getICSendApdu(byte icType, byte[] icRequestHead, byte[] icRequestData) {
        byte[] instruction = PackageUtils.CMD_ICCARD_SEND_APDU;
        // The payload is the type byte followed by the head and then the data, so its length is 1
        // + head + data. For a 4-byte head and 5-byte data it is 10 bytes, with k running from 0
        // to 9.
        byte[] data = new byte[1 + icRequestHead.length + icRequestData.length];
        int k = 0;
        data[k++] = icType;
        for (int i = 0; i < icRequestHead.length; i++, k++) {
            data[k] = icRequestHead[i];
        }
        for (int j = 0; j < icRequestData.length; j++, k++) {
            data[k] = icRequestData[j];
        }
        writeData(instruction, data);
    }

    /**
     * IC参数初始化
     */
    public void getPbocStart() {
        writeData(PackageUtils.CMD_PBOC_OPTION_START, new byte[]{});
    }

    /**
     * 二次授权
     */
    public void getPbocSecAuthor() {
        writeData(PackageUtils.CMD_PBOC_SECOND_AUTHORIZE, new byte[]{});
    }

    /**
     * The single flag byte is the whole payload.
     */
    public void getPbocEnd(byte flag) {
        writeData(PackageUtils.CMD_PBOC_OPTION_END, new byte[]{flag});
    }

    public void getDeviceRandom() {
        writeData(PackageUtils.CMD_DEVICE_RANDOM, new byte[0]);
    }
}
