/*
 * Turns Bluetooth scan, connect and disconnect requests into Event objects posted on the default
 * EventBus, and answers connection-state queries from the ConnSession singleton. Replies reach the
 * listener through one BlueToothAPICallBack shared by every instance. It is registered on the bus
 * the first time an instance is built and can be dropped and registered again through setCallback.
 */
package com.melvelia.ky.oaf.mpos;

import com.melvelia.ky.oaf.apiv2.BlueToothOperateInterface;
import com.melvelia.ky.oaf.apiv2.BlueToothOperateListener;
import com.melvelia.ky.org.scf4a.ConnSession;
import com.melvelia.ky.org.scf4a.Event;

import de.greenrobot.event.EventBus;

public class BlueToothAPI implements BlueToothOperateInterface {

    /**
     * Static, so every instance shares this one callback object, and the listener set last
     * replaces any earlier one.
     */
    private static BlueToothAPICallBack blueToothAPICallBack ;

    public BlueToothAPI(){
        if(blueToothAPICallBack == null)
            blueToothAPICallBack = new BlueToothAPICallBack();
        if(!EventBus.getDefault().isRegistered(blueToothAPICallBack))
            EventBus.getDefault().register(blueToothAPICallBack);
    }

    public static void unRegister(){
       EventBus.getDefault().unregister(blueToothAPICallBack);
    }

    /**
     * A null listener only unregisters the shared callback; a later non-null listener registers it
     * again.
     */
    public void setCallback(BlueToothOperateListener listener) {
        if(listener == null){
            unRegister();
        }else{
            blueToothAPICallBack.setCallback(listener);
            if(!EventBus.getDefault().isRegistered(blueToothAPICallBack)){
                EventBus.getDefault().register(blueToothAPICallBack);
            }
        }
    }

    @Override
    public void requestStartScannerBlueTooth (){
        EventBus.getDefault().post(new Event.StartScanner());
    }

    @Override
    public void requestStopScannerBlueTooth() {
        EventBus.getDefault().post(new Event.StopScanner());
    }

    @Override
    public void requestConnectBlueTooth(Event.ConnectType connectType, String address, Event.ConnectMachine machine) {
        // BLE connects with the flag true; SPP and any other type, including null, fall through to
        // an SPP connect with the flag false.
        if(Event.ConnectType.BLE == connectType){
            EventBus.getDefault().post(new Event.Connect(address, Event.ConnectType.BLE, true));
        }else if(Event.ConnectType.SPP == connectType){
            EventBus.getDefault().post(new Event.Connect(address, Event.ConnectType.SPP, false));
        }else{
            EventBus.getDefault().post(new Event.Connect(address, Event.ConnectType.SPP, false));
        }
    }

    @Override
    public void requestDisConnectBlueTooth(Event.ConnectType connectType) {
        // Types other than BLE and SPP post nothing.
        if(Event.ConnectType.BLE == connectType){
            EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.BLE));
        }else if(Event.ConnectType.SPP == connectType){
            EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.SPP));
        }
    }

    @Override
    public boolean requestBlueToothConnectedState() {
        return ConnSession.getInstance().isConnected();
    }
}
