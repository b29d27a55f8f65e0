package com.melvelia.ky.kayou;

import android.bluetooth.BluetoothDevice;

/**
 * 搜索到的读卡器
 */
public class DQBleDevice {
    private BluetoothDevice bluetoothDevice;

    public DQBleDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }
}
