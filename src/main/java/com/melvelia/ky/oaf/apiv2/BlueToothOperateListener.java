package com.melvelia.ky.oaf.apiv2;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙事件回调 (主线程)
 */
public interface BlueToothOperateListener {
    void onScanDevice(BluetoothDevice device);

    void onScanStopped();

    void onConnected(String name, String address);

    void onConnectFailed();

    void onDisconnected();
}
