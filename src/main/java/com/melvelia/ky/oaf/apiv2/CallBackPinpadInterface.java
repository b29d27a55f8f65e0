package com.melvelia.ky.oaf.apiv2;

import com.melvelia.ky.oaf.pinpad.PinBlock;
import com.melvelia.ky.oaf.pinpad.PinpadMacData;

/**
 * 密码键盘结果回调 (主线程)
 */
public interface CallBackPinpadInterface {
    void onReceivePinPadPinBlock(PinBlock pinBlock);

    void onReceivePinpadMacData(PinpadMacData macData);
}
