/*
 * Provides a single shared CmdMgr whose methods each build the parameter bytes for one device
 * command. Each method passes the instruction code and parameters on through writeData as a
 * RequestData. Nothing is sent or awaited here, so no method returns a reply. Most commands take
 * an empty parameter array, while a few pack fixed-layout byte arrays from their arguments.
 */
package com.melvelia.oaf.datahub.protocol;

import android.util.Log;

import com.melvelia.common.ByteUtils;

import de.greenrobot.event.c;

public class CmdMgr {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static CmdMgr ourInstance = new CmdMgr();
    private CmdMgr(){}

    public static CmdMgr getInstance() {
        return ourInstance;
    }

    /**
     * Every command funnels through here; instruction and param go into the RequestData unchanged.
     */
    private void writeData(byte[] instruction, byte[] param) {
        c.a().e(new RequestData(instruction, param));
    }

    /**
     * 指令：IC卡下电
     */
    public void powerOffIC() {
        writeData(PackageUtils.CMD_ICCARD_POWER_OFF, new byte[]{});
    }

    /**
     * 取硬件信息
     */
    public void getDevInfo() {
        writeData(PackageUtils.CMD_DEVICE_INFO, new byte[0]);
    }

    /**
     * 关闭设备
     */
    public void getCloseDevice() {
        writeData(PackageUtils.CMD_MANAGE_CLOSEDEVICE, new byte[]{});
    }

    /**
     * 获取电池电量
     */
    public void getBat() {
        writeData(PackageUtils.CMD_GET_BAT, new byte[0]);
    }

    /**
     * 设置设备SN
     */
    public void setSN(String snString) {
        // The SN bytes come from String.getBytes, so they use the platform default charset, and a
        // null string throws.
        byte[] data = snString.getBytes();
        writeData(PackageUtils.CMD_MANAGE_SETSN, data);
    }

    /**
     * Echo
     */
    public void echo(byte[] data) {
        writeData(PackageUtils.CMD_ECHO, data);
    }

    /**
     * 蓝牙操作
     */
    public void opBT(boolean isOn, String mac) {
        byte[] instruction = PackageUtils.CMD_OP_BT;
        // The layout is 7 bytes: index 0 is 1 for on and 0 for off, and indices 1–6 hold the MAC.
        // For "AA:BB:CC:DD:EE:FF" the colons are removed and the 12 hex digits give 6 bytes;
        // arraycopy throws if fewer than 6 come back.
        byte[] param = new byte[7];
        param[0] = (byte) (isOn ? 1 : 0);
        String target = mac.replace(":", "");
        byte[] macArray = ByteUtils.hexString2ByteArray(target);
        System.arraycopy(macArray, 0, param, 1, 6);
        writeData(instruction, param);
    }


    /*
     * 身份认证信息
     */
    public void auth(String randomStr) {
        byte[] instruction = PackageUtils.CMD_AUTH;
        byte[] param = null;

        byte[] res = ByteUtils.string2ASCIIByteArray("");
        param = res;
        Log.e("Auth", ByteUtils.byteArray2HexStringWithSpace(param));

        writeData(instruction, param);
    }

    /**
     * 获取蓝牙MAC地址与名称
     */
    public void getMacName() {
        writeData(PackageUtils.CMD_MANAGE_GETMACADDRNAME, new byte[0]);
    }

    /**
     * 重启DEVICE
     */
    public void getManageMposReset() {
        writeData(PackageUtils.CMD_MANAGE_MPOSRESET, new byte[0]);
    }

    public void getManageMposHome() {
        writeData(PackageUtils.CMD_MANAGE_MPOSHOME, new byte[0]);
    }

    /**
     * 指令：IC卡查询
     */
    public void getICState() {
        writeData(PackageUtils.CMD_ICCARD_QUERY, new byte[0]);
    }


    /**
     * 指令：IC卡上电
     */
    public void getICPowerON(byte cardcat, byte cardtype, byte[] xuhao) {
        byte[] instruction = PackageUtils.CMD_ICCARD_POWER_ON;
        // The layout is cardcat, cardtype, then the first four bytes of xuhao; xuhao needs at
        // least four bytes, and any beyond the fourth are ignored.
        byte[] param = new byte[6];
        param[0] = cardcat;
        param[1] = cardtype;
        int j = 0;
        for (int i = 2; i < param.length; i++) {
            param[i] = xuhao[j];
            j++;
        }
        writeData(instruction, param);
    }

    /**
     * 指令：IC卡下电
     */
    public void getICPowerOFF(byte cardtype) {
        // Uses the same instruction as powerOffIC but sends the card type as a one-byte parameter
        // instead of an empty one.
        byte[] instruction = PackageUtils.CMD_ICCARD_POWER_OFF;
        byte[] param = new byte[1];
        param[0] = cardtype;
        writeData(instruction, param);
    }

    /**
     * 指令：发送APDU 指令
     */
    public void getICSendApdu(byte port, byte[] f, byte[] l) {
        byte[] instruction = PackageUtils.CMD_ICCARD_SEND_APDU;
        int len = 0;
        // The length is the port byte plus both arrays: with f of 4 bytes and l of 2, param is 7
        // bytes, with f at indices 1–4 and l at 5–6.
        len = f.length + 1 + l.length;
        byte[] param = new byte[len];
        int i = 0;
        // the port byte occupies index 0, data follows it
        int j = 1;
        int k = 0;
        param[i] = port;
        for (i = 0; i < f.length; i++) {
            param[j] = f[i];
            j++;
        }
        for (k = 0; k < l.length; k++) {
            param[j] = l[k];
            j++;
        }
        writeData(instruction, param);
    }

    /**
     * 指令：PBOC 卡选择应用
     */
    public void getPbocStart() {
        byte[] instruction = PackageUtils.CMD_PBOC_OPTION_START;
        byte[] param = new byte[]{};
        writeData(instruction, param);
    }

    /**
     * 指令:PBOC 卡二次授权
     */
    public void getPbocSecAuthor() {
        byte[] instruction = PackageUtils.CMD_PBOC_SECOND_AUTHORIZE;
        byte[] param = new byte[]{};
        writeData(instruction, param);
    }


    /**
     * 指令:pboc ui的取消与完成<br/>
     */
    public void getPbocEnd(byte par) {
        byte[] instruction = PackageUtils.CMD_PBOC_OPTION_END;
        // The single byte par is sent as-is as the whole parameter.
        byte[] param = new byte[]{par};
        writeData(instruction, param);
    }


    /**
     * 设备 随机数
     */
    public void getDeviceRandom() {
        writeData(PackageUtils.CMD_DEVICE_RANDOM, new byte[0]);
    }
}
