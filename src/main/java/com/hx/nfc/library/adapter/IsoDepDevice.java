/*
 * Wraps Android's IsoDep tag technology as a lazily created singleton. connect takes the Tag from
 * an NFC intent and opens an IsoDep connection. transmitApdu sends one command and copies the
 * response into a caller buffer, and disconnect closes the connection. release drops the
 * singleton, so the next getInstance builds a new one. The isoDep field is the shared state, so
 * connect has to run before transmitApdu can reach a card.
 */
package com.hx.nfc.library.adapter;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.hx.nfc.library.encoding.CodecUtil;
import com.hx.nfc.library.encoding.DebugFlag;

import java.io.IOException;

/**
 * ISO-DEP(ISO14443-4)标准的NFC通信接口类
 */
public final class IsoDepDevice {
    /**
     * Singleton held between calls; release sets it back to null.
     */
    private static IsoDepDevice instance = null;
    private static final String TAG_NAME = "NFCDevice";
    /**
     * Replaced by each connect from the intent's tag and reused by transmitApdu and disconnect;
     * null until the first connect.
     */
    private IsoDep isoDep = null;

    /**
     * 构造函数，默认为空
     */
    private IsoDepDevice() {
    }

    /**
     * 创建实例对象
     * @return 返回实例个对象
     */
    public static IsoDepDevice getInstance() {
        if (instance == null) {
            boolean falg = DebugFlag.enabled;
            instance = new IsoDepDevice();
        }

        return instance;
    }

    /**
     * Nfc连接
     * @param intent Nfc通信时所用到的内容
     * @return 返回值状态码
     */
    public final int connect(Intent intent) {
        boolean falg = false;

        falg = DebugFlag.enabled;

        // Returns 1 when the intent carries no tag, before any IsoDep state changes.
        Tag nfctag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        if (nfctag == null)
            return 1;

        isoDep = IsoDep.get(nfctag);
        if (!isoDep.isConnected()) {
            try {
                // A failed connect is only logged; the isConnected check below turns it into a
                // return of 1.
                isoDep.connect();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG_NAME, e.toString());
            }
        }
        String readOut = "connectDevice() return is " + isoDep.isConnected();
        falg = DebugFlag.enabled;

        if (isoDep.isConnected())
            return 0;
        else
            return 1;
    }

    /**
     * Nfc断开
     */
    public final int disconnect() {

        // Closes the connection if one was ever set up. IO errors are swallowed, and 0 is returned
        // in every case.
        try {
            if (isoDep != null) {
                isoDep.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * NFC数据处理，根据长度获取相应数据。
     * @param pbSendBuffer 发送数据内容
     * @param wSendLength 发送数据长度
     * @param pbRecvBuffer 接收数据内容
     * @param wRecvBufferLen 接收数据长度
     * @return 接收到的数据长度，
     * -3或-4 代表通信出现错误
     */
    public final int transmitApdu(byte[] pbSendBuffer, int wSendLength,
            byte[] pbRecvBuffer, int wRecvBufferLen) {

        Log.e(TAG_NAME, "transmitAPDU() enter, receBufferLen is "
                + wRecvBufferLen);

        // Returns 0 rather than a negative code when connect has never set isoDep.
        if (isoDep == null) {
            Log.e(TAG_NAME, "error. transmitAPDU(), nfca is null");
            return 0;
        }

        byte[] send = null;
        byte[] respone = null;

        String sendBytes = "sendBytes = " + CodecUtil.bytesToHex(pbSendBuffer);
        boolean falg = DebugFlag.enabled;

        // Copies only the first wSendLength bytes, so a larger reusable buffer can be passed; a
        // length beyond the buffer makes arraycopy throw.
        send = new byte[wSendLength];
        System.arraycopy(pbSendBuffer, 0, send, 0, wSendLength);

        try {
            // An IOException leaves respone null, which yields -4 below.
            respone = isoDep.transceive(send);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (respone == null) {
            Log.e(TAG_NAME, "error, bReceiveData is null ");
            return -4;
        }

        String recvBytes = "recvBytes = " + CodecUtil.bytesToHex(respone);
        falg = DebugFlag.enabled;

        int recvLength = 0;
        String responeLength = "bReceiveData.length = " + respone.length;
        falg = DebugFlag.enabled;
        recvLength = respone.length;

        // The response must fit the caller's buffer. For example, 20 bytes into a 16-byte buffer
        // returns -3 and copies nothing.
        if (recvLength <= wRecvBufferLen) {
            System.arraycopy(respone, 0, pbRecvBuffer, 0, recvLength);
        } else {
            recvLength = -3;
        }

        return recvLength;
    }

    /**
     * 释放实例资源
     */
    public final void release() {
        boolean falg = DebugFlag.enabled;

        // Closes an open connection, then forgets the singleton; RADevice.destroyResource also
        // clears its own static reference after calling this.
        if (isoDep != null && isoDep.isConnected())
            disconnect();

        instance = null;
    }

}
