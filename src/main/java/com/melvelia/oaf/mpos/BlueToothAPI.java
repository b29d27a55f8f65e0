package com.melvelia.oaf.mpos;

import com.melvelia.oaf.apiv2.BlueToothOperateInterface;
import com.melvelia.oaf.apiv2.BlueToothOperateListener;
import com.melvelia.org.scf4a.ConnSession;
import com.melvelia.org.scf4a.Event;

import de.greenrobot.event.c;

public class BlueToothAPI implements BlueToothOperateInterface {

    /**
     * The callback is static, so all instances share one object. setCallback on any instance
     * replaces the listener for all of them.
     */
    private static BlueToothAPICallBack blueToothAPICallBack ;

    public BlueToothAPI(){
        if(blueToothAPICallBack == null)
            blueToothAPICallBack = new BlueToothAPICallBack();
        if(!c.a().c(blueToothAPICallBack))
            c.a().a(blueToothAPICallBack);
    }

    public static void unRegister(){
       c.a().d(blueToothAPICallBack);
    }

    public void setCallback(BlueToothOperateListener listener) {
        if(listener == null){
            // A null listener calls unRegister on the shared callback, which affects every
            // instance.
            unRegister();
        }else{
            blueToothAPICallBack.setCallback(listener);
            if(!c.a().c(blueToothAPICallBack)){
                c.a().a(blueToothAPICallBack);
            }
        }
    }

    @Override
    public void requestStartScannerBlueTooth (){
        c.a().e(new Event.StartScanner());
    }

    @Override
    public void requestStopScannerBlueTooth() {
        c.a().e(new Event.StopScanner());
    }

    @Override
    public void requestConnectBlueTooth(Event.ConnectType connectType, String address, Event.ConnectMachine machine) {
        // BLE passes true. SPP and any other type both connect as SPP with false.
        if(Event.ConnectType.BLE == connectType){
            c.a().e(new Event.Connect(address, Event.ConnectType.BLE, true));
        }else if(Event.ConnectType.SPP == connectType){
            c.a().e(new Event.Connect(address, Event.ConnectType.SPP, false));
        }else{
            c.a().e(new Event.Connect(address, Event.ConnectType.SPP, false));
        }
    }

    @Override
    public void requestDisConnectBlueTooth(Event.ConnectType connectType) {
        // Types other than BLE and SPP send no disconnect.
        if(Event.ConnectType.BLE == connectType){
            c.a().e(new Event.DisConnect(Event.ConnectType.BLE));
        }else if(Event.ConnectType.SPP == connectType){
            c.a().e(new Event.DisConnect(Event.ConnectType.SPP));
        }
    }

    @Override
    public boolean requestBlueToothConnectedState() {
        return ConnSession.getInstance().isConnected();
    }
}
