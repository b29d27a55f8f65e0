/*
 * Receives PinBlock and PinpadMacData events from the EventBus, logs the PIN block and forwards
 * both to the listener set through setCallback. Because of greenrobot's onEventMainThread naming,
 * both handlers run on the main thread.
 */
package com.melvelia.ky.oaf.mpos;

import com.melvelia.ky.common.ByteUtils;
import com.melvelia.ky.common.LogUtils;
import com.melvelia.ky.oaf.apiv2.CallBackPinpadInterface;
import com.melvelia.ky.oaf.pinpad.PinBlock;
import com.melvelia.ky.oaf.pinpad.PinpadMacData;

public class PinCallBack {
    private CallBackPinpadInterface callBackPinInterface;

    public PinCallBack(){

    }


    public void setCallback(CallBackPinpadInterface paramCallBackPinpadInterface) {
        this.callBackPinInterface = paramCallBackPinpadInterface;
    }

    /**
     * Even a null block is forwarded, so the listener must handle null. If no listener is set, the
     * event is dropped after logging.
     */
    public void onEventMainThread(PinBlock paramPinBlock) {
        if (paramPinBlock != null) {
            if (paramPinBlock.getpinblockdata() != null) {
                LogUtils.debug("pinblock buffer-->",
                        ByteUtils.hexByteArray2BinaryStr(paramPinBlock
                                .getpinblockdata()));
            } else {
                LogUtils.debug("pinblock not exist");
            }
        } else {
            LogUtils.debug("pinblock null");
        }
        if (this.callBackPinInterface != null) {
            this.callBackPinInterface.onReceivePinPadPinBlock(paramPinBlock);
        }
    }

    /**
     * Unlike the PIN handler, this one logs nothing.
     */
    public void onEventMainThread(PinpadMacData paramPinpadMacData) {
        if (callBackPinInterface != null) {
            this.callBackPinInterface.onReceivePinpadMacData(paramPinpadMacData);
        }
    }

}
