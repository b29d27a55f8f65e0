package com.melvelia.ky.oaf.mpos;

import com.melvelia.ky.oaf.apiv2.BlueToothOperateListener;
import com.melvelia.ky.org.scf4a.Event;

/**
 * 接收连接层的事件，在主线程交给 BlueToothOperateListener；未设置回调时丢弃
 */
public class BlueToothAPICallBack {
    private BlueToothOperateListener listener;

    public void setCallback(BlueToothOperateListener listener) {
        this.listener = listener;
    }

    public void onEventMainThread(Event.DeviceFound found) {
        if (listener != null) listener.onScanDevice(found.getDevice());
    }

    public void onEventMainThread(Event.ScannerStopped stopped) {
        if (listener != null) listener.onScanStopped();
    }

    public void onEventMainThread(Event.BTConnected connected) {
        if (listener != null) listener.onConnected(connected.getName(), connected.getAddress());
    }

    public void onEventMainThread(Event.Disconnected disconnected) {
        if (listener == null) return;
        if (disconnected.getErrorCode() == Event.ErrorCode.ConnectFailed) {
            listener.onConnectFailed();
        } else {
            listener.onDisconnected();
        }
    }
}
