/*
 * Holds a GattRSSI bound to the BluetoothGatt of a BLE init event, so DatahubInit can hand it to
 * the session for remote RSSI requests; a BluetoothGatt posted on the bus is passed to
 * initD101ota.
 */
package com.melvelia.ky.oaf.datahub;

import android.bluetooth.BluetoothGatt;

import com.melvelia.ky.oaf.datahub.aio.GattRSSI;
import com.melvelia.ky.org.scf4a.Event;

public class D101Init {
    private GattRSSI rssi = new GattRSSI();
    public void onEventMainThread(BluetoothGatt btgatt) {
        initD101ota(btgatt);
    }

    public void initD101ota(BluetoothGatt btgatt) {

    }

    public void setRssi( Event.BLEInit ble ) {
        rssi.setBluetoothGatt(ble.getBluetoothGatt());
    }

    public GattRSSI getRssi() {
        return rssi;
    }
}
