package com.melvelia.ky.kayou;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melvelia.ky.common.ByteUtils;
import com.melvelia.ky.oaf.apiv2.APIProxy;
import com.melvelia.ky.oaf.apiv2.BlueToothOperateListener;
import com.melvelia.ky.oaf.apiv2.CallBackCardInterface;
import com.melvelia.ky.oaf.apiv2.CallBackPinpadInterface;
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
import com.melvelia.ky.oaf.card.StartPbocOptionAttribute;
import com.melvelia.ky.oaf.card.magcardinfonew;
import com.melvelia.ky.oaf.datahub.protocol.CmdMgr;
import com.melvelia.ky.oaf.datahub.protocol.PackageUtils;
import com.melvelia.ky.oaf.datahub.protocol.RequestData;
import com.melvelia.ky.oaf.device.BatteryInfo;
import com.melvelia.ky.oaf.device.DevQrcode;
import com.melvelia.ky.oaf.device.HWVer;
import com.melvelia.ky.oaf.device.MposHome;
import com.melvelia.ky.oaf.key.PCIKEYResult;
import com.melvelia.ky.oaf.mpos.BlueToothAPI;
import com.melvelia.ky.oaf.mpos.CardAPI;
import com.melvelia.ky.oaf.mpos.PinAPI;
import com.melvelia.ky.oaf.pinpad.PinBlock;
import com.melvelia.ky.oaf.pinpad.PinpadMacData;
import com.melvelia.ky.org.scf4a.ConnSession;
import com.melvelia.ky.org.scf4a.Event;

import de.greenrobot.event.EventBus;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大趋 M2 蓝牙读卡器控制器：搜索、连接 (SPP)、读卡 (刷卡 / IC / 非接)、密码、设备信息、屏幕二维码。
 * 结果经 DQSwiperControllerListener 在主线程返回。
 */
public class DQSwiperController implements BlueToothOperateListener, CallBackCardInterface, CallBackPinpadInterface {
    // onReturnCardInfo 的键
    public static final String CARDTYPE = "CARDTYPE";
    public static final String CARDNUMBER = "CARDNUMBER";
    public static final String TRACK2 = "TRACK2";
    public static final String TRACK2LENGTH = "TRACK2LENGTH";
    public static final String TRACK3 = "TRACK3";
    public static final String TRACK3LENGTH = "TRACK3LENGTH";
    public static final String EXPIRED = "EXPIRED";
    public static final String CRDSQN = "CRDSQN";
    public static final String ICDATA = "ICDATA";
    // onReturnDeviceInfo 的键
    public static final String KSN = "KSN";
    public static final String SN = "SN";
    public static final String MODEL = "MODEL";
    public static final String APPVERSION = "APPVERSION";
    public static final String FWVERSION = "FWVERSION";
    public static final String HWVERSION = "HWVERSION";
    public static final String BOOTVERSION = "BOOTVERSION";
    // onError 的错误码
    public static final int ERROR_CHECK_CARD = 1;
    public static final int ERROR_CARD_PROTECTED = 2;
    public static final int ERROR_READ_CARD = 3;
    public static final int ERROR_PIN = 4;
    public static final int ERROR_DEVICE_INFO = 5;
    public static final int ERROR_BATTERY = 6;

    /**
     * 检卡方式：磁条卡、IC 卡、非接卡
     */
    private static final int CHECK_MODE_ALL = 0x07;

    private static DQSwiperController instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BlueToothAPI blueTooth;
    private final CardAPI card;
    private final PinAPI pin;
    private DQSwiperControllerListener listener;

    private final List<DQBleDevice> devices = new ArrayList<DQBleDevice>();
    private String[] nameFilter;
    private boolean scanning;
    private boolean connecting;
    private String amount = "0";
    private int swiperTimeout = 60;
    private int cardType;

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            if (connecting) {
                connecting = false;
                blueTooth.requestDisConnectBlueTooth(Event.ConnectType.SPP);
                if (listener != null) listener.onDeviceConnectedFailed();
            }
        }
    };

    private DQSwiperController() {
        blueTooth = (BlueToothAPI) APIProxy.getBlueTooth();
        card = (CardAPI) APIProxy.getCard();
        pin = (PinAPI) APIProxy.getPin();
    }

    /**
     * The shared controller; it registers again after unRegister().
     */
    public static synchronized DQSwiperController getInstance(Context context) {
        if (instance == null) {
            instance = new DQSwiperController();
        }
        ConnSession.getInstance().init(context);
        instance.register();
        return instance;
    }

    private void register() {
        blueTooth.setCallback(this);
        card.setCallback(this);
        pin.setCallback(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unRegister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        BlueToothAPI.unRegister();
        CardAPI.unRegister();
        PinAPI.unRegister();
    }

    public void setDCSwiperControllerListener(DQSwiperControllerListener listener) {
        this.listener = listener;
    }

    /**
     * 搜索读卡器
     * @param names 只报告这些名字的设备；null 为全部
     * @param timeout 秒，到时停止搜索
     */
    public void startScan(String[] names, int timeout) {
        nameFilter = names;
        devices.clear();
        scanning = true;
        blueTooth.requestStartScannerBlueTooth();
        if (listener != null) listener.onDeviceScanning();
        handler.removeCallbacks(scanTimeout);
        handler.postDelayed(scanTimeout, timeout * 1000L);
    }

    public void stopScan() {
        handler.removeCallbacks(scanTimeout);
        if (scanning) {
            blueTooth.requestStopScannerBlueTooth();
        }
    }

    /**
     * 连接读卡器 (SPP)，timeout 秒内未连上报 onDeviceConnectedFailed
     */
    public void connectDevice(String address, int timeout) {
        connecting = true;
        handler.removeCallbacks(connectTimeout);
        handler.postDelayed(connectTimeout, timeout * 1000L);
        blueTooth.requestConnectBlueTooth(Event.ConnectType.SPP, address, Event.ConnectMachine.M2);
    }

    public void disconnectDevice() {
        blueTooth.requestDisConnectBlueTooth(Event.ConnectType.SPP);
    }

    public boolean isConnected() {
        return blueTooth.requestBlueToothConnectedState();
    }

    /**
     * 在读卡器屏幕上显示收款二维码；参数为显示秒数、文字 (GBK) 和二维码内容，各带两字节 BCD 长度
     */
    public void getShowQRCodeText(Context context, String text, String url, int timeout) {
        byte[] textBytes = (text == null ? "" : text).getBytes(Charset.forName("GBK"));
        byte[] urlBytes = ByteUtils.string2ASCIIByteArray(url == null ? "" : url);
        byte[] params = new byte[1 + 2 + textBytes.length + 2 + urlBytes.length];
        int k = 0;
        params[k++] = ByteUtils.intByte(timeout);
        byte[] len = ByteUtils.int2BCDByteArray(textBytes.length);
        params[k++] = len[0];
        params[k++] = len[1];
        System.arraycopy(textBytes, 0, params, k, textBytes.length);
        k += textBytes.length;
        len = ByteUtils.int2BCDByteArray(urlBytes.length);
        params[k++] = len[0];
        params[k++] = len[1];
        System.arraycopy(urlBytes, 0, params, k, urlBytes.length);
        EventBus.getDefault().post(new RequestData(PackageUtils.CMD_MANAGE_QRCODE, params));
    }

    /**
     * 读卡器回到主界面
     */
    public void getBackHome() {
        CmdMgr.getInstance().getManageMposHome();
    }

    public void getDeviceInfo() {
        CmdMgr.getInstance().getDevInfo();
    }

    /**
     * 等待刷卡、插卡或挥卡并读卡
     * @param amount 金额 (元)，用于 IC 卡交易数据
     * @param timeout 等卡秒数
     */
    public void startSwiper(String amount, int timeout) {
        this.amount = amount == null ? "0" : amount;
        this.swiperTimeout = timeout;
        if (listener != null) listener.onWaitingForCardSwipe();
        card.requestCheckCard(CHECK_MODE_ALL, timeout, 0, 0, null);
    }

    /**
     * 下载工作密钥 (十六进制密文)：PIN、MAC、磁道密钥依次为一字节长度加密钥
     */
    public void updateWorkingKey(String pinKey, String macKey, String trackKey) {
        byte[][] keys = {ByteUtils.hexString2ByteArray(pinKey), ByteUtils.hexString2ByteArray(macKey),
                ByteUtils.hexString2ByteArray(trackKey)};
        byte[] params = new byte[3 + keys[0].length + keys[1].length + keys[2].length];
        int k = 0;
        for (byte[] key : keys) {
            params[k++] = ByteUtils.intByte(key.length);
            System.arraycopy(key, 0, params, k, key.length);
            k += key.length;
        }
        EventBus.getDefault().post(new RequestData(PackageUtils.CMD_PCIKEYMANAGE_LOADWK, params));
    }

    /**
     * 在读卡器键盘上输入密码，结果为加密的 PIN block
     */
    public void startInputPin(int timeout) {
        pin.requestGetPinBlock(0, timeout, 1);
    }

    // ---- 连接层回调 ----

    @Override
    public void onScanDevice(BluetoothDevice device) {
        if (nameFilter != null) {
            boolean match = false;
            for (String name : nameFilter) {
                if (name != null && name.equals(device.getName())) match = true;
            }
            if (!match) return;
        }
        for (DQBleDevice d : devices) {
            if (d.getBluetoothDevice().getAddress().equals(device.getAddress())) return;
        }
        devices.add(new DQBleDevice(device));
        if (listener != null) listener.onDeviceListRefresh(new ArrayList<DQBleDevice>(devices));
    }

    @Override
    public void onScanStopped() {
        if (!scanning) return;
        scanning = false;
        handler.removeCallbacks(scanTimeout);
        if (listener != null) listener.onDeviceScanStopped();
    }

    @Override
    public void onConnected(String name, String address) {
        connecting = false;
        handler.removeCallbacks(connectTimeout);
        if (listener != null) listener.onDeviceConnected();
    }

    @Override
    public void onConnectFailed() {
        if (!connecting) return;
        connecting = false;
        handler.removeCallbacks(connectTimeout);
        if (listener != null) listener.onDeviceConnectedFailed();
    }

    @Override
    public void onDisconnected() {
        if (listener != null) listener.onDeviceDisconnected();
    }

    // ---- 设备结果 ----

    public void onEventMainThread(DevQrcode qrcode) {
        if (listener != null) listener.onDevQrcode(qrcode.isSuccess());
    }

    public void onEventMainThread(MposHome home) {
        if (listener != null) listener.onBackMposHome(home.getResult() == 0);
    }

    public void onEventMainThread(HWVer ver) {
        if (listener == null) return;
        if (ver.getKsn() == null) {
            listener.onError(ERROR_DEVICE_INFO);
            return;
        }
        Map<String, String> info = new HashMap<String, String>();
        info.put(KSN, ver.getKsn());
        info.put(SN, ver.getProductSN());
        info.put(MODEL, ver.getMachineIFN());
        info.put(APPVERSION, ver.getAppVersion());
        info.put(FWVERSION, ver.getFWVersion());
        info.put(HWVERSION, ver.getHardwareVersion());
        info.put(BOOTVERSION, ver.getBootVersion());
        listener.onReturnDeviceInfo(info);
    }

    public void onEventMainThread(PCIKEYResult result) {
        if (listener != null && result.getInstruction() == PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADWK) {
            listener.onUpdateWorkingKey(result.hasSuccess());
        }
    }

    public void onEventMainThread(BatteryInfo battery) {
        if (listener == null) return;
        if (battery.getElectricity() < 0) {
            listener.onError(ERROR_BATTERY);
        } else {
            listener.onBatteryElectricity(String.valueOf(battery.getElectricity()));
        }
    }

    // ---- 读卡 ----

    @Override
    public void onReceiveCheckCard(CardTypeInfo info) {
        if (listener == null) return;
        cardType = info.getCardType();
        switch (info.getCardType()) {
            case 0x01:
                listener.onDetectedCard();
                card.requestGetMagCardData(ByteUtils.string2ASCIIByteArray(amountDigits()), swiperTimeout);
                break;
            case 0x02:
            case 0x04:
                listener.onDetectedCard();
                card.requestPbocStart(0x00, new StartPbocOptionAttribute(info.getCardType(), 1, transactionTlv()));
                break;
            case 0x80:
                listener.onTimeout();
                break;
            case 0xfe:
                listener.onError(ERROR_CARD_PROTECTED);
                break;
            default:
                listener.onError(ERROR_CHECK_CARD);
                break;
        }
    }

    @Override
    public void onReceiveMagCardData(magcardinfonew magCard) {
        if (listener == null) return;
        if (!magCard.hasSuccess()) {
            listener.onError(ERROR_READ_CARD);
            return;
        }
        String track2 = magCard.getTrack2();
        Map<String, String> map = new HashMap<String, String>();
        map.put(CARDTYPE, "01");
        int sep = track2.indexOf('=');
        if (sep < 0) sep = track2.indexOf('D');
        map.put(CARDNUMBER, sep < 0 ? track2 : track2.substring(0, sep));
        if (sep >= 0 && track2.length() >= sep + 5) {
            map.put(EXPIRED, track2.substring(sep + 1, sep + 5));
        }
        map.put(TRACK2, track2);
        map.put(TRACK2LENGTH, String.valueOf(track2.length()));
        if (magCard.getTrack3() != null) {
            map.put(TRACK3, magCard.getTrack3());
            map.put(TRACK3LENGTH, String.valueOf(magCard.getTrack3().length()));
        }
        listener.onReturnCardInfo(map);
    }

    @Override
    public void onReceivePbocStart(ResultVar result) {
        if (listener == null) return;
        Map<String, byte[]> tags = new HashMap<String, byte[]>();
        if (!result.hasSuccess() || !parseBerTlv(result.getVar(), 0, result.getVar().length, tags)
                || tags.get("5A") == null || tags.get("57") == null) {
            listener.onError(ERROR_READ_CARD);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        String track2 = stripPad(ByteUtils.byteArray2HexString(tags.get("57")));
        map.put(CARDTYPE, cardType == 0x04 ? "04" : "02");
        map.put(CARDNUMBER, stripPad(ByteUtils.byteArray2HexString(tags.get("5A"))));
        map.put(TRACK2, track2);
        map.put(TRACK2LENGTH, String.valueOf(track2.length()));
        if (tags.get("5F24") != null) {
            map.put(EXPIRED, ByteUtils.byteArray2HexString(tags.get("5F24")).substring(0, 4));
        }
        if (tags.get("5F34") != null) {
            map.put(CRDSQN, "0" + ByteUtils.byteArray2HexString(tags.get("5F34")));
        }
        byte[] ic = tags.get("55");
        map.put(ICDATA, ByteUtils.byteArray2HexString(ic != null ? ic : result.getVar()));
        listener.onReturnCardInfo(map);
    }

    @Override
    public void onReceiveCheckCardError(CheckCardError error) {
        if (listener != null) listener.onError(ERROR_READ_CARD);
    }

    @Override
    public void onReceiveCloseCheckCard(CloseCard closeCard) {
    }

    @Override
    public void onReceiveIccState(ICCardState state) {
    }

    @Override
    public void onReceivePowerOnIcc(PowerOnICCardBean bean) {
    }

    @Override
    public void onReceiveApdu(ApduResult result) {
    }

    @Override
    public void onReceiveIDCard(IDCardApduResult result) {
    }

    @Override
    public void onReceivePbocSecondGAC(Result0LLVar result) {
    }

    @Override
    public void onReceiveIcTrack(IcTrackInfo info) {
    }

    // ---- 密码键盘 ----

    @Override
    public void onReceivePinPadPinBlock(PinBlock pinBlock) {
        if (listener == null) return;
        if (pinBlock.getpininputstatus() == 0 && pinBlock.getpinblockdata() != null) {
            listener.onEncryptPin(ByteUtils.byteArray2HexString(pinBlock.getpinblockdata()));
        } else if (pinBlock.getpininputstatus() == 2) {
            listener.onTimeout();
        } else {
            listener.onError(ERROR_PIN);
        }
    }

    @Override
    public void onReceivePinpadMacData(PinpadMacData macData) {
        if (listener != null && macData.getMacData() != null) {
            listener.onPinMac(ByteUtils.byteArray2HexString(macData.getMacData()));
        }
    }

    // ---- 工具 ----

    /**
     * 金额 (元) 为 12 位分
     */
    private String amountDigits() {
        long cents = Math.round(Double.parseDouble(amount) * 100);
        return String.format("%012d", cents);
    }

    /**
     * 9F02 金额、9C 交易类型
     */
    private byte[] transactionTlv() {
        byte[] amt = ByteUtils.hexString2ByteArray(amountDigits());
        byte[] tlv = new byte[3 + amt.length + 3];
        tlv[0] = (byte) 0x9f;
        tlv[1] = 0x02;
        tlv[2] = (byte) amt.length;
        System.arraycopy(amt, 0, tlv, 3, amt.length);
        tlv[3 + amt.length] = (byte) 0x9c;
        tlv[4 + amt.length] = 0x01;
        tlv[5 + amt.length] = 0x00;
        return tlv;
    }

    private static String stripPad(String hex) {
        while (hex.endsWith("F")) hex = hex.substring(0, hex.length() - 1);
        return hex;
    }

    /**
     * BER-TLV: every tag, constructed ones opened, into tags (tag hex to value). False when cut
     * short.
     */
    private static boolean parseBerTlv(byte[] data, int from, int to, Map<String, byte[]> tags) {
        int i = from;
        while (i < to) {
            if (data[i] == 0x00 || data[i] == (byte) 0xff) {
                i++;
                continue;
            }
            int tagStart = i;
            boolean constructed = (data[i] & 0x20) != 0;
            if ((data[i++] & 0x1f) == 0x1f) {
                while (i < to && (data[i] & 0x80) != 0) i++;
                i++;
            }
            if (i >= to) return false;
            String tag = ByteUtils.byteArray2HexString(java.util.Arrays.copyOfRange(data, tagStart, i));
            int len = data[i++] & 0xff;
            if (len == 0x81) {
                if (i >= to) return false;
                len = data[i++] & 0xff;
            } else if (len == 0x82) {
                if (i + 1 >= to) return false;
                len = ((data[i] & 0xff) << 8) | (data[i + 1] & 0xff);
                i += 2;
            }
            if (i + len > to) return false;
            tags.put(tag, java.util.Arrays.copyOfRange(data, i, i + len));
            if (constructed && !parseBerTlv(data, i, i + len, tags)) return false;
            i += len;
        }
        return true;
    }
}
