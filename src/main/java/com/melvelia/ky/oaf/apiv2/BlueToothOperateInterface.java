package com.melvelia.ky.oaf.apiv2;

import com.melvelia.ky.org.scf4a.Event;

/**
 * 蓝牙搜索、连接、断开
 */
public interface BlueToothOperateInterface {
    void requestStartScannerBlueTooth();

    void requestStopScannerBlueTooth();

    void requestConnectBlueTooth(Event.ConnectType connectType, String address, Event.ConnectMachine machine);

    void requestDisConnectBlueTooth(Event.ConnectType connectType);

    boolean requestBlueToothConnectedState();
}
