/*
 * Encodes card-reader commands as an instruction plus a parameter byte array and posts each as a
 * RequestData on the default EventBus. The commands cover IC card power and APDU exchange,
 * magnetic stripe reads, card detection, PBOC steps and ID card APDUs, and some carry a wait limit
 * in milliseconds. Device replies come back through a CardAPICallBack shared by all instances and
 * forwarded to the CallBackCardInterface given to setCallback. Reset and clearing of keys or the
 * serial number go through DatahubInit instead of the bus. Answers to card-number confirmation and
 * application selection are posted back as result events.
 */
package com.melvelia.ky.oaf.mpos;

import com.melvelia.ky.common.ByteUtils;
import com.melvelia.ky.libpboc.Status;
import com.melvelia.ky.libpboc.callback.ConfirmCardNoResult;
import com.melvelia.ky.libpboc.callback.SelAppResult;
import com.melvelia.ky.oaf.apiv2.CallBackCardInterface;
import com.melvelia.ky.oaf.apiv2.RequestCardInterface;
import com.melvelia.ky.oaf.card.StartPbocOptionAttribute;
import com.melvelia.ky.oaf.datahub.DatahubInit;
import com.melvelia.ky.oaf.datahub.protocol.PackageUtils;
import com.melvelia.ky.oaf.datahub.protocol.RequestData;
import com.melvelia.ky.oaf.key.Param1LLVar;
import com.melvelia.ky.org.scf4a.EventRead;

import de.greenrobot.event.EventBus;

public class CardAPI implements RequestCardInterface {

    /**
     * Shared by all instances: setCallback on any instance redirects it, and unRegister detaches
     * it for all of them.
     */
    private static CardAPICallBack mCallBack ;
    private CallBackCardInterface callback;

    public CardAPI() {
        if(mCallBack == null)
            mCallBack = new CardAPICallBack();
        if(!EventBus.getDefault().isRegistered(mCallBack)){
            EventBus.getDefault().register(mCallBack);
        }
    }

    public static void unRegister(){
        EventBus.getDefault().unregister(mCallBack);
    }

    /**
     * Null unregisters the shared callback but leaves this.callback unchanged.
     */
    public void setCallback(CallBackCardInterface callback) {
        if(callback == null){
            unRegister();
        }else{
            this.callback = callback;
            mCallBack.setCallback(callback);
            if(!EventBus.getDefault().isRegistered(mCallBack)){
                EventBus.getDefault().register(mCallBack);
            }
        }
    }

    private void writeData(byte[] instruction, byte[] params){
        EventBus.getDefault().post(new RequestData(instruction, params));
    }
    /**
     * Overload that passes a wait limit in milliseconds; the two-argument form passes none.
     */
    private void writeData(byte[] instruction, byte[] params, int maxtimeout){
        EventBus.getDefault().post(new RequestData(instruction, params,maxtimeout));
    }



    @Override
    public  void EMV_SetCAPK(int index, byte[] params){
        new Param1LLVar(index, params).toBytes();
    }
    @Override
    public  void EMV_SetAID(int index, byte[] params){
        new Param1LLVar(index, params).toBytes();
    }
    @Override
    public void requestIccState() {
        writeData(PackageUtils.CMD_ICCARD_QUERY, new byte[0]);
    }

    @Override
    public void requestPowerOnIcc(int powerMode, int type, int timeout) {
        byte[] cmd = PackageUtils.CMD_ICCARD_POWER_ON;
        // The timeout is written as eight zero-padded decimal digits. For example, 30 gives
        // "00000030", which becomes bytes 00 00 00 30.
        byte[] bcd = ByteUtils.hexString2ByteArray(String.format("%08d",timeout));
        // Layout: powerMode, type, then the four timeout bytes copied into offsets 2 to 5.
        byte[] params = new byte[]{(byte) powerMode, (byte) type, 0x00, 0x00, 0x00, 0x00};
        System.arraycopy(bcd, 0, params, 2, 4);
        writeData(cmd, params);
    }

    @Override
    public void requestPowerOffIcc(int powerMode) {
        byte[] cmd = PackageUtils.CMD_ICCARD_POWER_OFF;
        writeData(cmd, new byte[]{(byte) powerMode});
    }

    @Override
    public void requestSendApdu(int powerMode, byte[] param, int len) {
        byte[] cmd = PackageUtils.CMD_ICCARD_SEND_APDU;
        // Frame: powerMode, the two bytes int2BCDByteArray gives for len, then the first len bytes
        // of param; param must hold at least len bytes or the copy throws.
        byte[] params = new byte[3 + len];
        byte[] bcd = ByteUtils.int2BCDByteArray(len);
        params[0] = (byte) powerMode;
        params[1] = bcd[0];
        params[2] = bcd[1];
        System.arraycopy(param, 0, params, 3, len);
        writeData(cmd, params);
    }

    @Override
    public void requestGetMagCardData(byte[] cmd1, int timeout) {
        byte[] cmd = PackageUtils.CMD_MAGTRACK_READ;
        // Frame of 15 + cmd1.length bytes: 0x07, ten zero bytes, the timeout byte, 0x00, the two
        // length bytes for cmd1, then cmd1 from offset 15.
        byte[] params = new byte[15 + cmd1.length];
        byte[] bcd = ByteUtils.int2BCDByteArray(cmd1.length);
        params[0] = 0x07;
        byte[] reverse = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00};
        System.arraycopy(reverse, 0, params, 1, reverse.length);
        params[11] = ByteUtils.intByte(timeout);
        params[12] = ByteUtils.intByte(0x00);
        params[13] = bcd[0];
        params[14] = bcd[1];
        System.arraycopy(cmd1, 0, params, 15, cmd1.length);
        timeout = cmd1.length;
        writeData(cmd, params);

    }

    @Override
    public void requestCheckCard(int type, byte[] data, int mode, int timeout, byte[] aid) {
        byte[] cmd = PackageUtils.CMD_MAGTRACK_OPEN;

        // Scratch buffer that is trimmed to len before sending; the fixed fields take at most 25
        // bytes, which leaves room for an aid of up to 231 bytes.
        byte[] params = new byte[256];

        params[0] = (byte) mode;

        // Only the low eight bits of timeout go into the frame, so 300 is sent as 44, while the
        // wait passed below uses the full timeout * 1000 ms.
        params[1] = (byte) (timeout & 0xff );
        params[2] = 1;
        int len = 5;
        // Type 0 writes 00 00 and leaves len at 5; any other type writes 00 01 plus its low byte,
        // so len becomes 6.
        if(type == 0) {
            params[3] = 0;
            params[4] = 0;
        } else {
            params[3] = 0;
            params[4] = 1;
            params[5] = (byte) (type & 0xff );
            len = 6;
        }

        //磁条卡口令
        byte[] bcdpassd = ByteUtils.bcd2Ascii(data);

        params[len++] = 0x00;

        // The twelve bytes copied next come from bcd2Ascii(data), which must yield at least 12
        // bytes or the loop throws.
        params[len++] = 0x12;

        for (int i = 0; i < 12; i++) {
            params[len++] = bcdpassd[i];
        }

        //ic 卡认证口令
        if (aid != null) {
            // A non-null aid is written as a length byte from intByte followed by the aid bytes; a
            // null aid is a single zero byte.
            params[len++] = ByteUtils.intByte(aid.length);
            for (int i = 0; i < aid.length; i++) {
                params[len++] = aid[i];
            }
        } else {
            params[len++] = (byte) 0x00;
        }
        //语音密码长度
        params[len++] = 0x00;
        //键盘的屏幕显示语言
        params[len++] = 0x00;
        //电话号码长度
        params[len++] = 0x00;
        //触笔签名标志位
        params[len++] = 0x00;

        // Worked size: type 0 with a null aid gives 5 + 2 + 12 + 1 + 4 = 24 bytes; a non-zero type
        // with a 7-byte aid gives 6 + 2 + 12 + 1 + 7 + 4 = 32.
        byte[] mParams = new byte[len];
        System.arraycopy(params, 0, mParams, 0, len);
        writeData(cmd, mParams, timeout * 1000);

    }

    /**
     * Shorter form that sends only mode and the low byte of timeout, with a wait of timeout * 1000
     * ms.
     */
    public void requestCheckCard(int mode, int timeout, int issafecheck, int type, byte[] aid) {

        byte[] cmd = PackageUtils.CMD_MAGTRACK_OPEN;

        writeData(cmd, new byte[]{(byte) mode,(byte) (timeout & 0xff)},timeout * 1000);
    }



    @Override
    public void requestCloseCheckCard() {
        // The read cancel is posted before the close command, whose single parameter byte is 0x07,
        // is queued.
        EventBus.getDefault().post(new EventRead.L1ReadCancel());
        byte[] cmd = PackageUtils.CMD_MAGTRACK_CLOSE;
        writeData(cmd, new byte[]{0x07});
    }

    @Override
    public void requestPbocStart(int type, StartPbocOptionAttribute attribute) {
        byte[] cmd = PackageUtils.CMD_PBOC_OPTION_START;
        // Six header bytes (0x00, card type, type, compulsory-online id, 0x00, 0x00) are followed
        // by the attribute's TLV; the 512-byte buffer takes at most 506 TLV bytes before the copy
        // throws.
        byte[] params = new byte[512];
        int len = 0;
        params[len++] = (byte) 0x00;
        params[len++] = ByteUtils.intByte(attribute.getCardType());
        params[len++] = ByteUtils.intByte(type);
        params[len++] = ByteUtils.intByte(attribute.getCompulsoryOnlineId());
        params[len++] = (byte) 0x00;
        params[len++] = (byte) 0x00;
        byte[] tlv = attribute.getTlv();
        System.arraycopy(tlv, 0, params, len, tlv.length);
        len += tlv.length;
        byte[] result = new byte[len];
        System.arraycopy(params, 0, result, 0, len);
        writeData(cmd, result,10000);
    }



    @Override
    public void requestPbocSecondGAC(String param) {
        byte[] cmd = PackageUtils.CMD_PBOC_SECOND_AUTHORIZE;
        // param is a hex string that is turned into bytes and sent as is, with a 10000 ms limit.
        writeData(cmd, ByteUtils.hexString2ByteArray(param),10000);
    }


    @Override
    public void requestPbocComplete(int type) {
        byte[] cmd = PackageUtils.CMD_PBOC_OPTION_END;
        writeData(cmd, new byte[]{ByteUtils.intByte(type)});
    }

    @Override
    public void requestReset() {
        byte[] cmd = PackageUtils.CMD_MANAGE_CLOSEDEVICE;
        // Handed to DatahubInit directly rather than being posted as a RequestData.
        DatahubInit.getInstance().requestResetMpos(cmd);
    }

    @Override
    public void onSetConfirmCardNoResponse(boolean b) {
        ConfirmCardNoResult cardNoResult = new ConfirmCardNoResult(b == true ?
                Status.OK : Status.ERROR);
        EventBus.getDefault().post(cardNoResult);
    }

    @Override
    public void onSetSelAppResponse(int index) {
        // Posts index + 1, so a caller index of 0 goes out as 1.
        SelAppResult selAppResult = new SelAppResult(Status.OK, index + 1);
        EventBus.getDefault().post(selAppResult);
    }

    @Override
    public void requestIDCard(int mode, byte[] data) {
        byte[] cmd = PackageUtils.CMD_IDCARD_SEND_APDU;
        // Same shape as the APDU frame: low byte of mode, two length bytes for data.length, then
        // data, with a 10000 ms limit.
        byte[] params = new byte[3 + data.length];
        params[0] = (byte)(mode & 0xff);
        byte[] bcd = ByteUtils.int2BCDByteArray(data.length);
        params[1] = bcd[0];
        params[2] = bcd[1];
        System.arraycopy(data, 0, params, 3, data.length);
        writeData(cmd, params,10000);
    }

    @Override
    public void requestClearKey() {
        DatahubInit.getInstance().requestClearKey();
    }

    @Override
    public void requestClearSN() {
        //清除SN号
        DatahubInit.getInstance().requestClearSN();
    }
    
    public void requestIcTrack(){
        byte[] cmd = PackageUtils.CMD_CARD_IC_TRACK;
        writeData(cmd, new byte[0]);
    }
    
    public void requestSendApduEx(int powerMode, byte[] param, int len, byte[] extra, int elen){

        byte[] cmd = PackageUtils.CMD_ICCARD_SEND_APDU;
        // Frame: powerMode, two length bytes for len, len bytes of param, two length bytes for
        // elen, then elen bytes of extra; for len 5 and elen 2 that is 12 bytes, with extra
        // starting at offset 10.
        byte[] params = new byte[3 + len + 2 + elen];
        params[0] = (byte) powerMode;
        byte[] bcd = ByteUtils.int2BCDByteArray(len);
        params[1] = bcd[0];
        params[2] = bcd[1];
        System.arraycopy(param, 0, params, 3, len);

        int offrest = 3 + len;
        byte[] ebcd = ByteUtils.int2BCDByteArray(elen);
        params[offrest++] = ebcd[0];
        params[offrest++] = ebcd[1];
        System.arraycopy(extra, 0, params, offrest, elen);

        writeData(cmd, params);
    }
    
}
