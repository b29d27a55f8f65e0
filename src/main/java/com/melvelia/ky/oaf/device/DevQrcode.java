package com.melvelia.ky.oaf.device;

import com.melvelia.ky.common.ParseRespondCode;

import java.io.Serializable;

/**
 * 设备显示二维码的结果
 */
public class DevQrcode implements Serializable {
    private boolean success;

    public DevQrcode(byte[] var, byte[] respondcode) {
        success = ParseRespondCode.isRespondSuccess(respondcode);
    }

    public boolean isSuccess() {
        return success;
    }
}
