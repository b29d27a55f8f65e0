/*
 * Thin front over the IsoDepDevice singleton, held in a static field shared by every RADevice.
 * Each operation returns 1 while that field is null and otherwise delegates. destroyResource
 * releases the singleton and nulls the field, after which constructing a new RADevice fetches a
 * fresh instance.
 */
package com.hx.nfc.library.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.hx.nfc.library.encoding.DebugFlag;

/**
 * 通信设备操作接口
 */
public class RADevice {

    private static String TAG = "RADevice";
    private static IsoDepDevice mDevice;

    /**
     * 构造函数
     * @param context
     */
    public RADevice(Context context) {
        // The context is not used. The static device is set only when none is held, so later
        // constructions share the existing one.
        if (mDevice == null)
            setDevice(IsoDepDevice.getInstance());
    }

    /**
     * 设置设备
     * @param device 通信设备，此处为NFC通信设备
     */
    private static void setDevice(IsoDepDevice device) {
        mDevice = device;
    }

    /**
     * APDU处理
     * @param sendData: APDU命令
     * @param sendDataLen: APDU命令长度
     * @param recvData: APDU响应
     * @param recvDataLen: APDU响应长度
     * @return 设备返回的结果；设备未初始化时返回1
     */
    public int transmitAPDU(byte sendData[], int sendDataLen,
                            byte recvData[], int recvDataLen) {
        Log.i(TAG,"transmitAPDU Enter");
        /*  设备实例检查  */
        if (null == mDevice) {
            Log.e(TAG,"transmitAPDU.(m_deviceTrans == null)");
            return 1;
        } else {
            // Passes through IsoDepDevice's result: the received length, 0 without a connection,
            // or -3 or -4.
            return mDevice.transmitApdu(sendData, sendDataLen, recvData, recvDataLen);
        }
    }

    /**
     * 通信设备连接
     * @param intent
     * @return 连接结果；设备未初始化时返回1
     */
    public int connectDevice(Intent intent) {
        if (mDevice == null)
            return 1;
        else
            return mDevice.connect(intent);
    }

    /**
     * 通信设备断开
     * @return 断开结果；设备未初始化时返回1
     */
    public int disconnectDevice() {
        if (mDevice == null)
            return 1;
        else
            return mDevice.disconnect();
    }

    /**
     * 销毁NFC资源
     * @return 0
     */
    @SuppressWarnings("static-access")
    public int destroyResource() {
        String loglableString = TAG;
        boolean falg = DebugFlag.enabled;
        // release closes any open connection and clears the singleton; nulling mDevice makes the
        // next constructor fetch a new one.
        mDevice.release();
        mDevice = null;
        return 0;
    }
}
