/*
 * Receives each RespondData on a background thread and identifies the command it answers by
 * comparing its first two instruction bytes with the PackageUtils command codes. It then builds
 * the matching result object from the parameter bytes and, for some commands, the response code.
 * Each result is passed to c.a().e; magnetic-card, battery and IC-track replies go through private
 * helpers that classify or convert the data first. The checks are independent if statements, not
 * an else chain, so evaluation continues through every check after a match. Only the device-info
 * branch has a return.
 */
package com.melvelia.oaf.datahub.protocol;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.LogUtils;
import com.melvelia.oaf.card.ApduResult;
import com.melvelia.oaf.card.CardTypeInfo;
import com.melvelia.oaf.card.CheckCardError;
import com.melvelia.oaf.card.CloseCard;
import com.melvelia.oaf.card.ICCardState;
import com.melvelia.oaf.card.IDCardApduResult;
import com.melvelia.oaf.card.IcTrackInfo;
import com.melvelia.oaf.card.PowerOnICCardBean;
import com.melvelia.oaf.card.Result0LLVar;
import com.melvelia.oaf.card.ResultVar;
import com.melvelia.oaf.card.magcardinfonew;
import com.melvelia.oaf.device.AuthInfo;
import com.melvelia.oaf.device.BMac;
import com.melvelia.oaf.device.BName;
import com.melvelia.oaf.device.BatteryInfo;
import com.melvelia.oaf.device.BleAddressName;
import com.melvelia.oaf.device.BtOp;
import com.melvelia.oaf.device.CloseDevice;
import com.melvelia.oaf.device.DevRandom;
import com.melvelia.oaf.device.EchoInfo;
import com.melvelia.oaf.device.GetSNResult;
import com.melvelia.oaf.device.HWVer;
import com.melvelia.oaf.device.MposHome;
import com.melvelia.oaf.device.MposReset;
import com.melvelia.oaf.device.Psam;
import com.melvelia.oaf.device.ResultUpdateAppFirmware;
import com.melvelia.oaf.device.SetSNResult;
import com.melvelia.oaf.key.PCIKEYResult;
import com.melvelia.oaf.pinpad.PinBlock;
import com.melvelia.oaf.pinpad.PinpadMacData;

import de.greenrobot.event.c;

/**
 * Turns device responses into result events by their instruction bytes.
 */
public class MPos {

    /**
     * instruction must hold at least two bytes, since every check reads indices 0 and 1.
     * receiveData and respondCode are null-checked only for logging; branches that read
     * receiveData.length, such as the key and Bluetooth ones, need it non-null.
     */
    public void onEventBackgroundThread(RespondData responData) {
        byte[] instruction = responData.getInstruction();
        byte[] receiveData = responData.getParams();
        byte[] respondCode = responData.getRespcode();
        LogUtils.debug("MPos instruction:{}", ByteUtils.byteArray2HexStringWithSpace(instruction));
        if (receiveData != null) {
            LogUtils.debug("MPos receiveData:{}", ByteUtils.byteArray2HexStringWithSpace(receiveData));
        }
        if (respondCode != null) {
            LogUtils.debug("MPos respondCode:{}", ByteUtils.byteArray2HexStringWithSpace(respondCode));
        }


        // Only bytes 0 and 1 are compared, so a longer instruction is matched on its first two
        // bytes alone.
        if (instruction[0] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[0] && instruction[1] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[1]) {
            c.a().e(new CloseDevice(receiveData, respondCode));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_SETSN[0] && instruction[1] == PackageUtils.CMD_MANAGE_SETSN[1]) {
            c.a().e(new SetSNResult(receiveData, respondCode));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_SETPSAM[0] && instruction[1] == PackageUtils.CMD_MANAGE_SETPSAM[1]) {
            c.a().e(new Psam(receiveData, respondCode));
        }
        if (instruction[0] == PackageUtils.CMD_MANAGE_GETSN[0] && instruction[1] == PackageUtils.CMD_MANAGE_GETSN[1]) {
            c.a().e(new GetSNResult(receiveData, respondCode));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_SETBLENAME[0] && instruction[1] == PackageUtils.CMD_MANAGE_SETBLENAME[1]) {
            c.a().e(new BName(receiveData, respondCode));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_SETBLEMAC[0] && instruction[1] == PackageUtils.CMD_MANAGE_SETBLEMAC[1]) {
            c.a().e(new BMac(receiveData, respondCode));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_GETMACADDRNAME[0] && instruction[1] == PackageUtils.CMD_MANAGE_GETMACADDRNAME[1]) {
            c.a().e(new BleAddressName(receiveData, respondCode));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_DOWNLOADBIN[0] && instruction[1] == PackageUtils.CMD_MANAGE_DOWNLOADBIN[1]) {
            c.a().e(new ResultUpdateAppFirmware(receiveData, respondCode));
        }

        // Reset and home replies keep only the parameter bytes; the response code is not passed
        // on.
        if (instruction[0] == PackageUtils.CMD_MANAGE_MPOSRESET[0] && instruction[1] == PackageUtils.CMD_MANAGE_MPOSRESET[1]) {
            c.a().e(new MposReset(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_MPOSHOME[0] && instruction[1] == PackageUtils.CMD_MANAGE_MPOSHOME[1]) {
            c.a().e(new MposHome(receiveData));
        }

        // Opening the magnetic track yields a card-type classification from magCardCheck rather
        // than a raw result.
        if (instruction[0] == PackageUtils.CMD_MAGTRACK_OPEN[0] && instruction[1] == PackageUtils.CMD_MAGTRACK_OPEN[1]) {
            magCardCheck(respondCode, receiveData);
        }
        if (instruction[0] == PackageUtils.CMD_MAGTRACK_READ[0] && instruction[1] == PackageUtils.CMD_MAGTRACK_READ[1]) {
            magCardread_check(receiveData);
        }

        if (instruction[0] == PackageUtils.CMD_MAGTRACK_CLOSE[0] && instruction[1] == PackageUtils.CMD_MAGTRACK_CLOSE[1]) {
            c.a().e(new CloseCard(receiveData, respondCode));
        }

        if (instruction[0] == PackageUtils.CMD_ICCARD_QUERY[0] && instruction[1] == PackageUtils.CMD_ICCARD_QUERY[1]) {
            c.a().e(new ICCardState(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_ICCARD_POWER_ON[0] && instruction[1] == PackageUtils.CMD_ICCARD_POWER_ON[1]) {
            c.a().e(new PowerOnICCardBean(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_ICCARD_POWER_OFF[0] && instruction[1] == PackageUtils.CMD_ICCARD_POWER_OFF[1]) {
            c.a().e(new PowerOnICCardBean(receiveData));
        }

        // IC-card APDU replies carry only the parameter bytes, while ID-card APDU replies also
        // carry the response code.
        if (instruction[0] == PackageUtils.CMD_ICCARD_SEND_APDU[0] && instruction[1] == PackageUtils.CMD_ICCARD_SEND_APDU[1]) {
            c.a().e(new ApduResult(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_IDCARD_SEND_APDU[0] && instruction[1] == PackageUtils.CMD_IDCARD_SEND_APDU[1]) {
            c.a().e(new IDCardApduResult(receiveData, respondCode));
        }

        if (instruction[0] == PackageUtils.CMD_DEVICE_INFO[0] && instruction[1] == PackageUtils.CMD_DEVICE_INFO[1]) {
            // Missing data or a missing code ends the whole handler here, so no HWVer is posted
            // and no later check runs for this response.
            if (receiveData == null || respondCode == null) {
                return;
            }
            c.a().e(new HWVer(receiveData, respondCode));
        }
        if (instruction[0] == PackageUtils.CMD_DEVICE_RANDOM[0] && instruction[1] == PackageUtils.CMD_DEVICE_RANDOM[1]) {
            c.a().e(new DevRandom(receiveData));
        }


        // The five key-management commands share PCIKEYResult and are told apart only by the enum
        // tag; the length passed is always the full receiveData length.
        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_LOADTEK[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_LOADTEK[1]) {
            c.a().e(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTEK));
        }

        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_GETKEYCHECKVALUE[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_GETKEYCHECKVALUE[1]) {
            LogUtils.debug("", new Object[]{receiveData});
            c.a().e(new PCIKEYResult(receiveData, receiveData.length,PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE));
        }

        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_LOADAUTHENKEY[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_LOADAUTHENKEY[1]) {
            c.a().e(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADAUTHENKEY));
        }

        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_LOADTMK[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_LOADTMK[1]) {
            c.a().e(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTMK));
        }

        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_LOADWK[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_LOADWK[1]) {
            c.a().e(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADWK));
        }

        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_ENCRYPTEDDATA[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_ENCRYPTEDDATA[1]) {
            c.a().e(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA));
        }


        // PBOC option-start and second-authorize replies are wrapped in different result types,
        // ResultVar and Result0LLVar, each built from the parameter bytes alone.
        if (instruction[0] == PackageUtils.CMD_PBOC_OPTION_START[0] && instruction[1] == PackageUtils.CMD_PBOC_OPTION_START[1]) {
            c.a().e(new ResultVar(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_PBOC_SECOND_AUTHORIZE[0] && instruction[1] == PackageUtils.CMD_PBOC_SECOND_AUTHORIZE[1]) {
            c.a().e(new Result0LLVar(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_PBOC_OPTION_END[0] && instruction[1] == PackageUtils.CMD_PBOC_OPTION_END[1]) {
            // no result event is posted for this command
        }

        if (instruction[0] == PackageUtils.CMD_PIN_BLOCK[0] && instruction[1] == PackageUtils.CMD_PIN_BLOCK[1]) {
            // Pin-block replies keep the response code alongside the data, unlike the pinpad MAC
            // reply below.
            PinBlock p = new PinBlock(receiveData, respondCode);
            LogUtils.debug("get pinblock resp:%d", true);
            c.a().e(p);
        }

        if (instruction[0] == PackageUtils.CMD_PIN_DATA_MAC[0] && instruction[1] == PackageUtils.CMD_PIN_DATA_MAC[1]) {
            PinpadMacData p = new PinpadMacData(receiveData);
            c.a().e(p);
        }

        // Battery replies are built in getBattery, which takes the response code as its first
        // argument.
        if (instruction[0] == PackageUtils.CMD_GET_BAT[0] && instruction[1] == PackageUtils.CMD_GET_BAT[1]) {
            getBattery(respondCode, receiveData);
        }

        if (instruction[0] == PackageUtils.CMD_ECHO[0] && instruction[1] == PackageUtils.CMD_ECHO[1]) {
            c.a().e(new EchoInfo(receiveData));
        }


        if (instruction[0] == PackageUtils.CMD_AUTH[0] && instruction[1] == PackageUtils.CMD_AUTH[1]) {
            c.a().e(new AuthInfo(receiveData));
        }


        if (instruction[0] == PackageUtils.CMD_OP_BT[0] && instruction[1] == PackageUtils.CMD_OP_BT[1]) {
            // A timed-out request answers with no data: status -1.
            c.a().e(new BtOp(receiveData.length > 0 ? receiveData[0] : -1));
        }

        // IC-track replies are converted to a hex string before parsing, and a parse failure
        // becomes a CheckCardError instead.
        if (instruction[0] == PackageUtils.CMD_CARD_IC_TRACK[0] && instruction[1] == PackageUtils.CMD_CARD_IC_TRACK[1]) {
            IcTrackInfo(receiveData);
        }
    }

    /**
     * Takes the response code first, the reverse of most result constructors here, and passes both
     * to BatteryInfo in that order.
     */
    private void getBattery(byte[] respondCode, byte[] receiveData) {


        BatteryInfo bat = new BatteryInfo(respondCode, receiveData);
        c.a().e(bat);
    }


    /**
     * Maps a magnetic-track open reply to one card-type code on the CardTypeInfo built from the
     * same bytes, and posts it exactly once on every path.
     */
    private void magCardCheck(byte[] respResult, byte[] receiveData) {

        CardTypeInfo info = new CardTypeInfo(receiveData);
        //无数据的情况下检测是否保护卡
        if (receiveData.length == 0) {

            // With no data, a response code starting 0x30 0x3b gives type 0xfe; an empty or
            // different code gives 0xff.
            if (respResult.length != 0 && respResult[0] == 0x30 && respResult[1] == 0x3b) {
                info.setCardType(0xfe);
                c.a().e(info);
            } else {
                info.setCardType(0xff);
                c.a().e(info);
            }

        } else {
            // The type is byte 0 of the data; any later bytes are only logged.
            byte cardType = receiveData[0];
            LogUtils.debug("MPos open mag:{}", ByteUtils.byteArray2HexStringWithSpace(receiveData));
            switch (cardType) {
                case 0x01:
                    info.setCardType(0x01);
                    c.a().e(info);
                    break;
                case 0x02:
                    info.setCardType(0x02);
                    c.a().e(info);
                    break;
                case 0x04:
                    info.setCardType(0x04);
                    c.a().e(info);
                    break;
                // Java bytes are signed, so 0x80 arrives as -128 and the label needs the (byte)
                // cast to match; setCardType then gets the int 0x80, which is 128.
                case (byte) 0x80:
                    info.setCardType(0x80);
                    c.a().e(info);
                    break;
                // Any other byte, including a combination such as 0x03, is reported as 0xff, the
                // same code as an empty reply without the 0x30 0x3b prefix.
                default:
                    info.setCardType(0xff);
                    c.a().e(info);
                    break;
            }
        }
    }

    /**
     * Builds the track info from the hex string of the reply; any exception from the conversion or
     * the constructor posts CheckCardError with code 0x11 instead, so exactly one event is posted
     * either way.
     */
    private void IcTrackInfo(byte[] result) {
        IcTrackInfo info = null;
        try {
            info = new IcTrackInfo(ByteUtils.byteArray2HexString(result));
        } catch (Exception e) {
            info = null;
            c.a().e(new CheckCardError((byte) 0x11));
        }

        if (info != null) {
            c.a().e(info);
        }
    }

    /**
     * Passes the raw track-read bytes unchanged into magcardinfonew and posts it, leaving all
     * parsing to that class.
     */
    private void magCardread_check(byte[] respResult) {
        magcardinfonew b = new magcardinfonew(respResult);
        c.a().e(b);
    }

}
