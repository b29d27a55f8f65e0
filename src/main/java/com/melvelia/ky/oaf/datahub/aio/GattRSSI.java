/*
 * Implements RSSI by asking the bound BluetoothGatt for a remote RSSI read; the value arrives
 * through the GATT callback, not as a return value.
 */
package com.melvelia.ky.oaf.datahub.aio;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;

public class GattRSSI implements RSSI {
    private BluetoothGatt mBluetoothGatt;

    public void setBluetoothGatt(BluetoothGatt btgatt) {
        mBluetoothGatt = btgatt;
    }

    @Override
    @TargetApi(18)
    public void getRSSI() {
        mBluetoothGatt.readRemoteRssi();
    }
}
