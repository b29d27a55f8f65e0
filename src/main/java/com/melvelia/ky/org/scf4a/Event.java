package com.melvelia.ky.org.scf4a;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.OutputStream;

/**
 * 连接层事件
 */
public class Event {

    public enum ConnectType {
        BLE, SPP
    }

    /**
     * 连接的设备型号；D101 走 BLE 并做设备认证
     */
    public enum ConnectMachine {
        M2, D101
    }

    public enum ErrorCode {
        DeviceDisConnected, ConnectFailed
    }

    /**
     * EVENT: 开始搜索设备
     */
    public static class StartScanner {
    }

    /**
     * EVENT: 停止搜索设备
     */
    public static class StopScanner {
    }

    /**
     * EVENT: 搜索到一个设备
     */
    public static class DeviceFound {
        private BluetoothDevice device;

        public DeviceFound(BluetoothDevice device) {
            this.device = device;
        }

        public BluetoothDevice getDevice() {
            return device;
        }
    }

    /**
     * EVENT: 搜索结束
     */
    public static class ScannerStopped {
    }

    /**
     * EVENT: 连接设备
     */
    public static class Connect {
        private String address;
        private ConnectType type;
        private boolean isBle;

        public Connect(String address, ConnectType type, boolean isBle) {
            this.address = address;
            this.type = type;
            this.isBle = isBle;
        }

        public String getAddress() {
            return address;
        }

        public ConnectType getType() {
            return type;
        }

        public boolean isBle() {
            return isBle;
        }
    }

    /**
     * EVENT: 断开设备
     */
    public static class DisConnect {
        private ConnectType type;

        public DisConnect(ConnectType type) {
            this.type = type;
        }

        public ConnectType getType() {
            return type;
        }
    }

    /**
     * EVENT: BLE 链路建立，带写特征值
     */
    public static class BLEInit {
        private BluetoothGatt bluetoothGatt;
        private BluetoothGattCharacteristic writeChara;
        private int connectedMachine;
        private BluetoothDevice device;

        public BLEInit(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic writeChara, int connectedMachine,
                       BluetoothDevice device) {
            this.bluetoothGatt = bluetoothGatt;
            this.writeChara = writeChara;
            this.connectedMachine = connectedMachine;
            this.device = device;
        }

        public BluetoothGatt getBluetoothGatt() {
            return bluetoothGatt;
        }

        public BluetoothGattCharacteristic getWriteChara() {
            return writeChara;
        }

        public int getConnectedMachine() {
            return connectedMachine;
        }

        public BluetoothDevice getDevice() {
            return device;
        }
    }

    /**
     * EVENT: SPP 链路建立，带输出流
     */
    public static class SPPInitOutStream {
        private OutputStream outStream;

        public SPPInitOutStream(OutputStream outStream) {
            this.outStream = outStream;
        }

        public OutputStream getOutStream() {
            return outStream;
        }
    }

    /**
     * EVENT: 设备已连接 (可以发送指令)
     */
    public static class BTConnected {
        private String name;
        private String address;

        public BTConnected(String name, String address) {
            this.name = name;
            this.address = address;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }
    }

    /**
     * EVENT: 连接断开或连接失败
     */
    public static class Disconnected {
        private ErrorCode errorCode;

        public Disconnected(ErrorCode errorCode) {
            this.errorCode = errorCode;
        }

        public ErrorCode getErrorCode() {
            return errorCode;
        }
    }
}
