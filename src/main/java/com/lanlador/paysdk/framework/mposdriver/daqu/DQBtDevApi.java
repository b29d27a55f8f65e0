package com.lanlador.paysdk.framework.mposdriver.daqu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanlador.paysdk.framework.mposdriver.devapi.DevApiEnum;
import com.lanlador.paysdk.framework.mposdriver.devapi.bluetooth.BtDevApi;
import com.lanlador.paysdk.framework.mposdriver.handler.DevApiUiHandler;
import com.lanlador.paysdk.framework.mposdriver.model.BtDeviceModel;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceModel;
import com.lanlador.paysdk.framework.mposdriver.posflow.AttachParam;
import com.lanlador.paysdk.framework.mposdriver.posflow.FlowEnum;
import com.lanlador.paysdk.framework.mposdriver.vo.BankCardInfoVO;
import com.lanlador.paysdk.framework.mposdriver.vo.CommonVO;
import com.lanlador.paysdk.framework.mposdriver.vo.GetKsnVO;
import com.lanlador.paysdk.framework.mposdriver.vo.SignTpkVO;
import com.melvelia.ky.kayou.DQBleDevice;
import com.melvelia.ky.kayou.DQSwiperController;
import com.melvelia.ky.kayou.DQSwiperControllerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 蓝牙刷卡器驱动(LK 协议, 经 DQSwiperController): 搜索并连接设备, 读设备号, 双密钥签到并把工作密钥
 * 写入设备, 等待刷卡/插卡/挥卡, 在设备键盘上输入密码; 磁道与密码由设备按工作密钥加密
 */
public abstract class DQBtDevApi extends BtDevApi {
    private static final long SCAN_MS = 10000;
    private static final long SETTLE_MS = 1500;
    private static final int WAIT_SECONDS = 60;

    /** 设备回调, 由主线程放入, 流程线程取出 */
    private static final class Ev {
        final String type;
        final Object data;

        Ev(String type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    private final LinkedBlockingQueue<Ev> events = new LinkedBlockingQueue<Ev>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<DQBleDevice> found = new ArrayList<DQBleDevice>();
    private DQSwiperController controller;
    private String ksn;

    protected DQBtDevApi(Context context, DeviceModel deviceModel) {
        super(context, deviceModel);
    }

    private final DQSwiperControllerListener listener = new DQSwiperControllerListener() {
        public void onDeviceScanning() { }
        public void onDeviceScanStopped() { events.offer(new Ev("scanStopped", null)); }
        public void onDeviceListRefresh(List<DQBleDevice> devices) {
            synchronized (found) {
                found.clear();
                for (DQBleDevice d : devices) {
                    if (((BtDeviceModel) deviceModel).matches(d.getBluetoothDevice().getName())) found.add(d);
                }
                if (!found.isEmpty()) events.offer(new Ev("found", null));
            }
        }
        public void onEncryptionData(String t1o, String t2o, String t3o, String t1, String t2) { }
        public void onDevQrcode(boolean ok) { }
        public void onTimeout() { events.offer(new Ev("timeout", null)); }
        public void onError(int code) { events.offer(new Ev("error", code)); }
        public void onBackMposHome(boolean ok) { }
        public void onDeviceConnected() { events.offer(new Ev("connected", null)); }
        public void onDeviceDisconnected() { events.offer(new Ev("disconnected", null)); }
        public void onDeviceConnectedFailed() { events.offer(new Ev("connectFailed", null)); }
        public void onEncryptPin(String pin) { events.offer(new Ev("pin", pin)); }
        public void onNeedInsertICCard() { events.offer(new Ev("insertIc", null)); }
        public void onPressCancelKey() { events.offer(new Ev("cancel", null)); }
        public void onSetPinpadID(boolean ok) { }
        public void onWaitingForCardSwipe() { }
        public void onBatteryElectricity(String e) { }
        public void onDetectedCard() { }
        public void onOTAProgress(double p) { }
        public void onPinMac(String mac) { }
        public void onReturnCardInfo(Map<String, String> info) { events.offer(new Ev("card", info)); }
        public void onReturnDeviceInfo(Map<String, String> info) { events.offer(new Ev("devInfo", info)); }
        public void onSetBleName(boolean ok) { }
        public void onSetSN(boolean ok) { }
        public void onUpdateWorkingKey(boolean ok) { events.offer(new Ev("workKey", ok)); }
    };

    /** 等待所列类型之一的回调, 超时为 null; 取消时抛出中断 */
    private Ev await(long ms, String... types) {
        long end = System.currentTimeMillis() + ms;
        try {
            while (true) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                Ev e = events.poll(left, TimeUnit.MILLISECONDS);
                if (e == null) return null;
                if ("stop".equals(e.type)) return e;
                for (String t : types) {
                    if (t.equals(e.type)) return e;
                }
            }
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return new Ev("stop", null);
        }
    }

    @Override
    public CommonVO connectDev(DevApiUiHandler ui) {
        controller = DQSwiperController.getInstance(context);
        controller.setDCSwiperControllerListener(listener);
        if (controller.isConnected()) {
            return CommonVO.obtainSuccessed();
        }
        events.clear();
        synchronized (found) {
            found.clear();
        }
        ui.showText("努力搜索设备中");
        onMain(() -> controller.startScan(null, (int) (SCAN_MS / 1000)));
        Ev e = await(SCAN_MS, "found", "scanStopped");
        if (e != null && "found".equals(e.type)) {
            // 找到一台后再等片刻, 让附近的同型号设备也出现在列表里
            e = await(SETTLE_MS, "scanStopped");
        }
        onMain(() -> controller.stopScan());
        if (e != null && "stop".equals(e.type)) {
            return CommonVO.obtainFailed("已取消连接设备");
        }
        List<DQBleDevice> devices;
        synchronized (found) {
            devices = new ArrayList<DQBleDevice>(found);
        }
        if (devices.isEmpty()) {
            return CommonVO.obtainFailed("未搜索到" + deviceModel.getName() + "设备,请打开设备后重试");
        }
        List<String> names = new ArrayList<String>();
        for (DQBleDevice d : devices) names.add(d.getBluetoothDevice().getName());
        int which = chooseDevice(names);
        if (which < 0) {
            return CommonVO.obtainFailed("已取消连接设备");
        }
        ui.showAnimation(FlowEnum.EnumAnim.PlsConnectDev);
        ui.showText("正在连接设备 " + names.get(which));
        onMain(() -> controller.connectDevice(devices.get(which).getBluetoothDevice().getAddress(), 15));
        e = await(20000, "connected", "connectFailed");
        if (e == null || !"connected".equals(e.type)) {
            return CommonVO.obtainFailed("设备连接失败");
        }
        return CommonVO.obtainSuccessed();
    }

    /** 读卡器控制器在主线程调用(其回调也在主线程) */
    private void onMain(Runnable r) {
        main.post(r);
    }

    @Override
    public void disconnectDev() {
        if (controller != null) {
            controller.disconnectDevice();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public GetKsnVO getKsn() {
        onMain(() -> controller.getDeviceInfo());
        Ev e = await(10000, "devInfo", "error");
        if (e == null || !"devInfo".equals(e.type)) {
            return GetKsnVO.obtainFailed("读取设备信息失败");
        }
        ksn = ((Map<String, String>) e.data).get(DQSwiperController.KSN);
        return GetKsnVO.obtain(ksn);
    }

    @Override
    public DevApiEnum.TYPE_SIGNTPK getSignTpkType() {
        return DevApiEnum.TYPE_SIGNTPK.DOUBLE;
    }

    /** 核对各工作密钥的校验值后写入设备 */
    @Override
    public CommonVO loadWorkKey(SignTpkVO keys) {
        if (!checked(keys.getPik(), keys.getPinKcv()) || !checked(keys.getTak(), keys.getTrackKcv())
                || !checked(keys.getMacKey(), keys.getMacKcv())) {
            return CommonVO.obtainFailed("工作密钥校验失败");
        }
        onMain(() -> controller.updateWorkingKey(keys.getPik(), keys.getMacKey(), keys.getTak()));
        Ev e = await(10000, "workKey");
        if (e == null || !Boolean.TRUE.equals(e.data)) {
            return CommonVO.obtainFailed("设备写入工作密钥失败");
        }
        return CommonVO.obtainSuccessed();
    }

    private static boolean checked(String keyHex, String kcvHex) {
        return keyHex != null && keyHex.length() == 32 && kcv(keyHex).equalsIgnoreCase(kcvHex);
    }

    @Override
    public DevApiEnum.TYPE_PREPROCESS_CARDINFO getPreProcessType() {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public BankCardInfoVO readCard(AttachParam param, DevApiUiHandler ui) {
        ui.showText("请刷卡、插卡或挥卡");
        onMain(() -> controller.startSwiper(param.getPrice(), WAIT_SECONDS));
        Ev e = await(WAIT_SECONDS * 1000L, "card", "error", "timeout", "cancel", "disconnected");
        if (e == null || "timeout".equals(e.type)) return BankCardInfoVO.obtainFailed("等待刷卡超时");
        if ("disconnected".equals(e.type)) return BankCardInfoVO.obtainFailed("设备连接已断开");
        if ("stop".equals(e.type) || "cancel".equals(e.type)) return BankCardInfoVO.obtainFailed("已取消");
        if (!"card".equals(e.type)) return BankCardInfoVO.obtainFailed("读卡失败,请重新刷卡");
        Map<String, String> card = (Map<String, String>) e.data;
        String type = card.get(DQSwiperController.CARDTYPE);
        BankCardInfoVO.CardType cardType = "01".equals(type) ? BankCardInfoVO.CardType.Mcr : BankCardInfoVO.CardType.Ic;
        BankCardInfoVO.OpeMode opeMode = "04".equals(type) ? BankCardInfoVO.OpeMode.Nfc
                : "01".equals(type) ? BankCardInfoVO.OpeMode.Mcr : BankCardInfoVO.OpeMode.Ic;
        String pin = null;
        if (param.getOpeMode() != DevApiEnum.TYPE_OPEMODE.SAC) {
            ui.showAnimation(FlowEnum.EnumAnim.PlsSwiperPwd);
            ui.showText("请在设备上输入密码");
            onMain(() -> controller.startInputPin(WAIT_SECONDS));
            e = await(WAIT_SECONDS * 1000L, "pin", "error", "timeout", "cancel", "disconnected");
            if (e == null || !"pin".equals(e.type)) return BankCardInfoVO.obtainFailed("密码输入失败");
            pin = (String) e.data;
        }
        return BankCardInfoVO.obtain(ksn, cardType, opeMode, card.get(DQSwiperController.CARDNUMBER), null,
                card.get(DQSwiperController.TRACK2LENGTH), card.get(DQSwiperController.TRACK2),
                card.get(DQSwiperController.TRACK3LENGTH), card.get(DQSwiperController.TRACK3),
                card.get(DQSwiperController.EXPIRED), pin, card.get(DQSwiperController.CRDSQN), card.get(DQSwiperController.ICDATA));
    }

    @Override
    public void cancel() {
        events.offer(new Ev("stop", null));
    }

    private static String kcv(String keyHex) {
        return toHex(des(new byte[8], hex(keyHex))).substring(0, 8);
    }

    private static byte[] des(byte[] data, byte[] key) {
        try {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
