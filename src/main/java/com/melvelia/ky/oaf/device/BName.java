package com.melvelia.ky.oaf.device;

import com.melvelia.ky.common.ParseRespondCode;

import java.io.Serializable;

/**
 * 设置蓝牙名称的结果
 */
public class BName implements Serializable {
    private boolean success;

    public BName(byte[] var, byte[] respondcode) {
        success = ParseRespondCode.isRespondSuccess(respondcode);
    }

    public boolean isSuccess() {
        return success;
    }
}
