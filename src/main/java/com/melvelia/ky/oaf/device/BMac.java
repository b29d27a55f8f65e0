package com.melvelia.ky.oaf.device;

import com.melvelia.ky.common.ParseRespondCode;

import java.io.Serializable;

/**
 * 设置蓝牙 MAC 地址的结果
 */
public class BMac implements Serializable {
    private boolean success;

    public BMac(byte[] var, byte[] respondcode) {
        success = ParseRespondCode.isRespondSuccess(respondcode);
    }

    public boolean isSuccess() {
        return success;
    }
}
