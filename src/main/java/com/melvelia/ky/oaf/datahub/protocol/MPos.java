/*
 * Receives every device response as a RespondData, which EventBus hands to
 * onEventBackgroundThread, and turns it into a typed result event posted back on the default bus.
 * The handler compares the first two instruction bytes against each PackageUtils constant in turn.
 * The checks are independent ifs, so every branch is tested and each one that matches posts its
 * event. Most branches wrap the payload, and sometimes the response code, directly in a result
 * object. Magnetic-card detection, battery and IC track data instead go through private helpers,
 * which pick a card type or catch parse failures before posting.
 */
package com.melvelia.ky.oaf.datahub.protocol;

import com.melvelia.ky.common.ByteUtils;
import com.melvelia.ky.common.LogUtils;
import com.melvelia.ky.oaf.card.ApduResult;
import com.melvelia.ky.oaf.card.CardTypeInfo;
import com.melvelia.ky.oaf.card.CheckCardError;
import com.melvelia.ky.oaf.card.CloseCard;
import com.melvelia.ky.oaf.card.ICCardState;
import com.melvelia.ky.oaf.card.IDCardApduResult;
import com.melvelia.ky.oaf.card.IcTrackInfo;
import com.melvelia.ky.oaf.card.PowerOnICCardBean;
import com.melvelia.ky.oaf.card.Result0LLVar;
import com.melvelia.ky.oaf.card.ResultVar;
import com.melvelia.ky.oaf.card.magcardinfonew;
import com.melvelia.ky.oaf.device.AuthInfo;
import com.melvelia.ky.oaf.device.BMac;
import com.melvelia.ky.oaf.device.BName;
import com.melvelia.ky.oaf.device.BatteryInfo;
import com.melvelia.ky.oaf.device.BleAddressName;
import com.melvelia.ky.oaf.device.BtOp;
import com.melvelia.ky.oaf.device.CloseDevice;
import com.melvelia.ky.oaf.device.DevQrcode;
import com.melvelia.ky.oaf.device.DevRandom;
import com.melvelia.ky.oaf.device.EchoInfo;
import com.melvelia.ky.oaf.device.GetSNResult;
import com.melvelia.ky.oaf.device.HWVer;
import com.melvelia.ky.oaf.device.MposHome;
import com.melvelia.ky.oaf.device.MposReset;
import com.melvelia.ky.oaf.device.Psam;
import com.melvelia.ky.oaf.device.ResultUpdateAppFirmware;
import com.melvelia.ky.oaf.device.SetSNResult;
import com.melvelia.ky.oaf.key.PCIKEYResult;
import com.melvelia.ky.oaf.pinpad.PinBlock;
import com.melvelia.ky.oaf.pinpad.PinpadMacData;

import de.greenrobot.event.EventBus;

/**
 * 所有的响应会到这里，在这里将结果对号入座，并通过总线向上层广播返回信息
 ***/
public class MPos {

  public MPos() {
  }

  /**
   * The method name follows the EventBus convention for subscribers run off the main thread. The
   * instruction needs at least two bytes. Payload and response code may be null; the logging
   * guards below allow for that, but most result constructors are handed them as they are.
   */
  public void onEventBackgroundThread(RespondData respond) {

    byte[] instruction = respond.getInstruction();
    byte[] receiveData = respond.getParams();
    byte[] respondCode = respond.getRespcode();

    LogUtils.debug("MPos instruction:{}",
        ByteUtils.byteArray2HexStringWithSpace(instruction), new Object[0]);

    if (receiveData != null) {
      LogUtils.debug("MPos receiveData:{}",
          ByteUtils.byteArray2HexStringWithSpace(receiveData), new Object[0]);
    }
    if (respondCode != null) {
      LogUtils.debug("MPos respondCode:{}",
          ByteUtils.byteArray2HexStringWithSpace(respondCode), new Object[0]);
    }


    // Only bytes 0 and 1 are compared, and a match does not stop the later checks because there is
    // no else.
    if (instruction[0] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[0]
        && instruction[1] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[1]) {
      // 关闭设备
      EventBus.getDefault().post(new CloseDevice(receiveData, respondCode));
    }

    if (instruction[0] == PackageUtils.CMD_MANAGE_SETSN[0]
        && instruction[1] == PackageUtils.CMD_MANAGE_SETSN[1]) {
      // 设置SN, 厂商信息　用于检测序列号是否写成功
      EventBus.getDefault().post(new SetSNResult(receiveData, respondCode));
    }

    if (instruction[0] == PackageUtils.CMD_MANAGE_SETPSAM[0]
        && instruction[1] == PackageUtils.CMD_MANAGE_SETPSAM[1]) {
      EventBus.getDefault().post(new Psam(receiveData, respondCode));
    }

    if (instruction[0] == PackageUtils.CMD_MANAGE_GETSN[0]
        && instruction[1] == PackageUtils.CMD_MANAGE_GETSN[1]) {
      // 获取SN, 厂商信息 获取序列号
      EventBus.getDefault().post(new GetSNResult(receiveData, respondCode));
    }

    if (instruction[0] == PackageUtils.CMD_MANAGE_SETBLENAME[0]
        && instruction[1] == PackageUtils.CMD_MANAGE_SETBLENAME[1]) {
      // 设置 蓝牙名字
      EventBus.getDefault().post(new BName(receiveData, respondCode));
    }

    if (instruction[0] == PackageUtils.CMD_MANAGE_SETBLEMAC[0]
        && instruction[1] == PackageUtils.CMD_MANAGE_SETBLEMAC[1]) {
      // 蓝牙mac 地址信息
      EventBus.getDefault().post(new BMac(receiveData, respondCode));
    }

    if (instruction[0] == PackageUtils.CMD_MANAGE_QRCODE[0]
        && instruction[1] == PackageUtils.CMD_MANAGE_QRCODE[1]) {
      // 获取二维码信息
      EventBus.getDefault().post(new DevQrcode(receiveData, respondCode));
    }

    if (instruction[0] == PackageUtils.CMD_MANAGE_GETMACADDRNAME[0]
        && instruction[1] == PackageUtils.CMD_MANAGE_GETMACADDRNAME[1]) {
      // 获取蓝牙 mac 地址 和 名称
      EventBus.getDefault().post(new BleAddressName(receiveData, respondCode));
    }

    if (instruction[0] == PackageUtils.CMD_MANAGE_DOWNLOADBIN[0]
        && instruction[1] == PackageUtils.CMD_MANAGE_DOWNLOADBIN[1]) {
      EventBus.getDefault().post(new ResultUpdateAppFirmware(receiveData, respondCode));
    }

    // The reset and soft-reset results carry only the payload; the response code is not passed on.
    if (instruction[0] == PackageUtils.CMD_MANAGE_MPOSRESET[0]
        && instruction[1] == PackageUtils.CMD_MANAGE_MPOSRESET[1]) {
      // 硬件复位
      EventBus.getDefault().post(new MposReset(receiveData));
    }

    if (instruction[0] == PackageUtils.CMD_MANAGE_MPOSHOME[0]
        && instruction[1] == PackageUtils.CMD_MANAGE_MPOSHOME[1]) {
      // 软件复位
      EventBus.getDefault().post(new MposHome(receiveData));
    }

    // magCardCheck needs both the response code and the payload to tell a detection error from a
    // detected card type.
    if (instruction[0] == PackageUtils.CMD_MAGTRACK_OPEN[0]
        && instruction[1] == PackageUtils.CMD_MAGTRACK_OPEN[1]) {
      // 获取刷卡结果
      magCardCheck(respondCode, receiveData);
    }

    if (instruction[0] == PackageUtils.CMD_MAGTRACK_READ[0]
        && instruction[1] == PackageUtils.CMD_MAGTRACK_READ[1]) {
      magCardread_check(receiveData);
    }

    if (instruction[0] == PackageUtils.CMD_MAGTRACK_CLOSE[0]
        && instruction[1] == PackageUtils.CMD_MAGTRACK_CLOSE[1]) {
      EventBus.getDefault().post(new CloseCard(receiveData, respondCode));
    }

    // These IC card results wrap only the payload, so no response code reaches them.
    if (instruction[0] == PackageUtils.CMD_ICCARD_QUERY[0]
        && instruction[1] == PackageUtils.CMD_ICCARD_QUERY[1]) {
      // IC 卡状态
      EventBus.getDefault().post(new ICCardState(receiveData));
    }

    if (instruction[0] == PackageUtils.CMD_ICCARD_POWER_ON[0]
        && instruction[1] == PackageUtils.CMD_ICCARD_POWER_ON[1]) {
      // 上电等
      EventBus.getDefault().post(new PowerOnICCardBean(receiveData));
    }

    // The power-off answer is posted as the same PowerOnICCardBean type as power-on, so a
    // subscriber for that type receives both answers.
    if (instruction[0] == PackageUtils.CMD_ICCARD_POWER_OFF[0]
        && instruction[1] == PackageUtils.CMD_ICCARD_POWER_OFF[1]) {
      EventBus.getDefault().post(new PowerOnICCardBean(receiveData));
    }

    if (instruction[0] == PackageUtils.CMD_ICCARD_SEND_APDU[0]
        && instruction[1] == PackageUtils.CMD_ICCARD_SEND_APDU[1]) {
      EventBus.getDefault().post(new ApduResult(receiveData));
    }

    if (instruction[0] == PackageUtils.CMD_IDCARD_SEND_APDU[0]
        && instruction[1] == PackageUtils.CMD_IDCARD_SEND_APDU[1]) {
      EventBus.getDefault().post(new IDCardApduResult(receiveData, respondCode));
    }

    if (instruction[0] == PackageUtils.CMD_DEVICE_INFO[0]
        && instruction[1] == PackageUtils.CMD_DEVICE_INFO[1]) {

      // Device info is posted only when both payload and response code are present. Otherwise the
      // method returns at once, and none of the later checks run.
      if (receiveData != null && respondCode != null) {
        // 获取设备信息
        EventBus.getDefault().post(new HWVer(receiveData, respondCode));
      } else {
        return;
      }

    }

    if (instruction[0] == PackageUtils.CMD_DEVICE_RANDOM[0]
        && instruction[1] == PackageUtils.CMD_DEVICE_RANDOM[1]) {
      // 设备随机数
      EventBus.getDefault().post(new DevRandom(receiveData));
    }

    // The PCI key branches read receiveData.length, so they need a non-null payload. The enum
    // value tells PCIKEYResult which key operation the payload answers.
    if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_LOADTEK[0]
        && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_LOADTEK[1]) {
      EventBus.getDefault().post(
          new PCIKEYResult(
              receiveData,
              receiveData.length,
              PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTEK));
    }

    // 返回的数据将被解析，并以PCIKEYResult形式通过总线传递给上层应用
    if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_GETKEYCHECKVALUE[0]
        && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_GETKEYCHECKVALUE[1]) {

      LogUtils.debug("", new Object[]{receiveData});
      EventBus.getDefault().post(
          new PCIKEYResult(
              receiveData,
              receiveData.length,
              PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE));
    }

    if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_LOADAUTHENKEY[0]
        && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_LOADAUTHENKEY[1]) {
      EventBus.getDefault().post(
          new PCIKEYResult(
              receiveData,
              receiveData.length,
              PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADAUTHENKEY));
    }

    if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_LOADTMK[0]
        && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_LOADTMK[1]) {
      EventBus.getDefault().post(
          new PCIKEYResult(
              receiveData,
              receiveData.length,
              PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTMK));
    }

    if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_LOADWK[0]
        && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_LOADWK[1]) {
      EventBus.getDefault().post(
          new PCIKEYResult(
              receiveData,
              receiveData.length,
              PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADWK));
    }

    if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_ENCRYPTEDDATA[0]
        && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_ENCRYPTEDDATA[1]) {
      EventBus.getDefault()
          .post(
              new PCIKEYResult(
                  receiveData,
                  receiveData.length,
                  PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA));
    }

    // The PBOC start and second-authorization results are parsed from the payload alone, as
    // ResultVar and Result0LLVar respectively.
    if (instruction[0] == PackageUtils.CMD_PBOC_OPTION_START[0]
        && instruction[1] == PackageUtils.CMD_PBOC_OPTION_START[1]) {
      EventBus.getDefault().post(new ResultVar(receiveData));
    }

    if (instruction[0] == PackageUtils.CMD_PBOC_SECOND_AUTHORIZE[0]
        && instruction[1] == PackageUtils.CMD_PBOC_SECOND_AUTHORIZE[1]) {
      EventBus.getDefault().post(new Result0LLVar(receiveData));
    }

    if (instruction[0] == PackageUtils.CMD_PBOC_OPTION_END[0]
        && instruction[1] == PackageUtils.CMD_PBOC_OPTION_END[1]) {
      if (instruction[1] == PackageUtils.CMD_PBOC_OPTION_END[1]) {

      }
    }

    // The PIN block result keeps both payload and response code, while the MAC result below takes
    // only the payload.
    if (instruction[0] == PackageUtils.CMD_PIN_BLOCK[0]
        && instruction[1] == PackageUtils.CMD_PIN_BLOCK[1]) {
      PinBlock resp = new PinBlock(receiveData, respondCode);
      LogUtils.debug("get pinblock resp:%d",
          new Object[]{true});
      EventBus.getDefault().post(resp);
    }

    if (instruction[0] == PackageUtils.CMD_PIN_DATA_MAC[0]
        && instruction[1] == PackageUtils.CMD_PIN_DATA_MAC[1]) {
      PinpadMacData resp = new PinpadMacData(receiveData);
      EventBus.getDefault().post(resp);
    }

    // Battery answers go through getBattery, with the response code first and the payload second.
    if (instruction[0] == PackageUtils.CMD_GET_BAT[0]
        && instruction[1] == PackageUtils.CMD_GET_BAT[1]) {
      getBattery(respondCode, receiveData);
    }

    if (instruction[0] == PackageUtils.CMD_ECHO[0]
        && instruction[1] == PackageUtils.CMD_ECHO[1]) {
      EventBus.getDefault().post(new EchoInfo(receiveData));
    }

    if (instruction[0] == PackageUtils.CMD_AUTH[0]
        && instruction[1] == PackageUtils.CMD_AUTH[1]) {
      EventBus.getDefault().post(new AuthInfo(receiveData));
    }

    // Only the first payload byte is used as the Bluetooth operation status.
    if (instruction[0] == PackageUtils.CMD_OP_BT[0]
        && instruction[1] == PackageUtils.CMD_OP_BT[1]) {
      // A timed-out request answers with no data: status -1.
      EventBus.getDefault().post(new BtOp(receiveData.length > 0 ? receiveData[0] : -1));
    }

    // IC track data is parsed in IcTrackInfo, which reports a parse failure as a CheckCardError
    // instead.
    if (instruction[0] == PackageUtils.CMD_CARD_IC_TRACK[0]
        && instruction[1] == PackageUtils.CMD_CARD_IC_TRACK[1]) {
      IcTrackInfo(receiveData);
    }

  }

  /**
   * statusInfo receives the response code and voltage the payload; both go unchanged to
   * BatteryInfo.
   */
  private void getBattery(byte[] statusInfo, byte[] voltage) {
    BatteryInfo batteryInfo = new BatteryInfo(statusInfo, voltage);
    EventBus.getDefault().post(batteryInfo);
  }

  /**
   * Decides the reported card type. With an empty payload the response code picks the error value;
   * otherwise the first payload byte is mapped. The CardTypeInfo is built from the payload before
   * any check, and only its type is set before posting.
   */
  private void magCardCheck(byte[] checkErrorType, byte[] checkResult) {
    CardTypeInfo result = new CardTypeInfo(checkResult);

    // An empty payload has no card byte to read. A response code starting 0x30 0x3B yields 0xfe
    // (254); any other code, including an empty one, yields 0xff (255).
    if (checkResult.length == 0) {
      // 卡的检测错误：第一个错误码 0x30，第二个错误码 0x3B
      if (checkErrorType.length != 0 && checkErrorType[0] == 0x30
          && checkErrorType[1] == 0x3B) {
        result.setCardType(0xfe);
        EventBus.getDefault().post(result);
      } else {
        result.setCardType(0xff);
        EventBus.getDefault().post(result);
      }
      return;
    }

    // Example: payload {0x02, ...} gives cardType 2 and posts type 2, while payload {0x07} reaches
    // the default and posts 0xff.
    byte cardType = checkResult[0];
    LogUtils.debug("MPos open mag:{}",
        ByteUtils.byteArray2HexStringWithSpace(checkResult), new Object[0]);
    switch (cardType) {
      // As a byte, 0x80 is -128, so the constant 0x80 is set instead of cardType to report 128
      // rather than the sign-extended -128.
      case (byte) 0x80: // 没卡
        result.setCardType(0x80);
        EventBus.getDefault().post(result);
        break;
      // These three values are positive as bytes, so passing cardType keeps them at 1, 2 and 4.
      case 0x01: // 磁卡
        result.setCardType(cardType);
        EventBus.getDefault().post(result);
        break;
      case 0x02: // ic 卡
        result.setCardType(cardType);
        EventBus.getDefault().post(result);
        break;
      case 0x04: // 无源卡
        result.setCardType(cardType);
        EventBus.getDefault().post(result);
        break;
      default:
        result.setCardType(0xff);
        EventBus.getDefault().post(result);
        break;
    }
  }

  /**
   * Parses the payload as a hex string. If the IcTrackInfo constructor throws, a CheckCardError
   * with code 0x11 is posted and info stays null, so the early return keeps a track event from
   * also being posted.
   */
  private void IcTrackInfo(byte[] receiveData) {
    IcTrackInfo info = null;
    try {
      info = new IcTrackInfo(ByteUtils.byteArray2HexString(receiveData));
    } catch (Exception e) {
      EventBus.getDefault().post(new CheckCardError((byte) 0x11));
    }

    if (info == null){
      return;
    }
    EventBus.getDefault().post(info);
  }

  /**
   * Magnetic stripe read data goes straight into magcardinfonew, with no checks here.
   */
  private void magCardread_check(byte[] data) {
    EventBus.getDefault().post(new magcardinfonew(data));
  }
}
