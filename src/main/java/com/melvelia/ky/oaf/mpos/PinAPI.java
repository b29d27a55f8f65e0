/*
 * Sends PIN-block and MAC requests to the pinpad as RequestData events on the default EventBus.
 * Replies come back through one static PinCallBack registered on that bus. Each constructor call
 * makes sure that callback exists and is registered, and setCallback stores the caller's listener
 * in it.
 */
package com.melvelia.ky.oaf.mpos;

import com.melvelia.ky.common.ByteUtils;
import com.melvelia.ky.oaf.apiv2.CallBackPinpadInterface;
import com.melvelia.ky.oaf.apiv2.RequestPinpadInterface;
import com.melvelia.ky.oaf.datahub.protocol.PackageUtils;
import com.melvelia.ky.oaf.datahub.protocol.RequestData;

import de.greenrobot.event.EventBus;

public class PinAPI implements RequestPinpadInterface {
    /**
     * Shared by all instances, so setCallback on any PinAPI replaces the listener for every other
     * instance.
     */
    private static PinCallBack mCallBack;
    private CallBackPinpadInterface callback;

    public PinAPI(){
        if (mCallBack == null) {
            mCallBack  = new PinCallBack();
        }
        // The check is needed because greenrobot EventBus throws when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(mCallBack)) {
            EventBus.getDefault().register(mCallBack);
        }
    }


    public static void unRegister() {
        EventBus.getDefault().unregister(mCallBack);
    }

    private void writeData(byte[] command, byte[] data){
        EventBus.getDefault().post(new RequestData(command, data));
    }

    /**
     * Both callers give the timeout in milliseconds, e.g. an inter-byte timeout of 30 seconds
     * becomes 30000.
     */
    private void writeData(byte[] command, byte[] data, int timeout){
        EventBus.getDefault().post(new RequestData(command, data, timeout));
    }


    public void setCallback(CallBackPinpadInterface paramCallBackPinpadInterface) {
        // Null unregisters the shared callback rather than clearing it, so the old listener stays
        // stored until a later non-null call registers it again.
        if(paramCallBackPinpadInterface == null){
            unRegister();
        }else{
            this.callback = paramCallBackPinpadInterface;
            mCallBack.setCallback(this.callback);
            if (!EventBus.getDefault().isRegistered(mCallBack)) {
                EventBus.getDefault().register(mCallBack);
            }
        }

    }

    @Override
    public void requestGetPinBlock(int pinBlockMode, int interByteTimeOut, int pinBlockId) {
        // The payload is five bytes: the mode, the constants 4 and 12, the timeout in seconds and
        // the block id.
        byte[] data = new byte[5];
        data[0] = ByteUtils.intByte(pinBlockMode);
        data[1] = ByteUtils.intByte(4);
        data[2] = ByteUtils.intByte(12);
        data[3] = ByteUtils.intByte(interByteTimeOut);
        data[4] = ByteUtils.intByte(pinBlockId);

        byte[] cmd = PackageUtils.CMD_PIN_BLOCK;
        writeData(cmd, data, interByteTimeOut*1000);
    }

    @Override
    public void requestGetMacData(int macMode, int macAlgorithmId, byte[] inputData) {
        byte[] cmd = PackageUtils.CMD_PIN_DATA_MAC;
        // The payload holds the mode, the algorithm id, two BCD length bytes and then the input,
        // so 16 input bytes give a 20-byte payload.
        byte[] data = new byte[4 + inputData.length];

        data[0] = ByteUtils.intByte(macMode);
        data[1] = ByteUtils.intByte(macAlgorithmId);

        byte[] mlen = ByteUtils.int2BCDByteArray(inputData.length);
        data[2] = mlen[0];
        data[3] = mlen[1];

        for(int i=0; i< inputData.length; i++){
            data[4+i] = inputData[i];
        }

        writeData(cmd, data, 10*1000); // 10 sec
    }
}
