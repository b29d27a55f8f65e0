package com.melvelia.ky.kayou;

import java.util.List;
import java.util.Map;

/**
 * DQSwiperController 的回调，都在主线程调用
 */
public interface DQSwiperControllerListener {
    void onDeviceScanning();

    void onDeviceScanStopped();

    void onDeviceListRefresh(List<DQBleDevice> devices);

    void onEncryptionData(String track1original, String track2original, String track3original, String track1,
                          String track2);

    void onDevQrcode(boolean isScanSucc);

    void onTimeout();

    void onError(int errorCode);

    void onBackMposHome(boolean istrue);

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onDeviceConnectedFailed();

    void onEncryptPin(String pin);

    void onNeedInsertICCard();

    void onPressCancelKey();

    void onSetPinpadID(boolean success);

    void onWaitingForCardSwipe();

    void onBatteryElectricity(String electricity);

    void onDetectedCard();

    void onOTAProgress(double progress);

    void onPinMac(String pinMac);

    void onReturnCardInfo(Map<String, String> cardInfo);

    void onReturnDeviceInfo(Map<String, String> deviceInfo);

    void onSetBleName(boolean success);

    void onSetSN(boolean success);

    void onUpdateWorkingKey(boolean success);
}
