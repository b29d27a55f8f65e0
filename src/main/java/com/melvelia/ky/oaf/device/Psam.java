package com.melvelia.ky.oaf.device;

import com.melvelia.ky.common.ParseRespondCode;

import java.io.Serializable;

/**
 * 设置 PSAM 的结果
 */
public class Psam implements Serializable {
    private boolean success;

    public Psam(byte[] var, byte[] respondcode) {
        success = ParseRespondCode.isRespondSuccess(respondcode);
    }

    public boolean isSuccess() {
        return success;
    }
}
