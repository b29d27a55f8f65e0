package com.melvelia.ky.oaf.card;

import com.melvelia.ky.common.ParseRespondCode;

import java.io.Serializable;

/**
 * 身份证 APDU 的响应
 */
public class IDCardApduResult implements Serializable {
    private boolean success;
    private byte[] respondData;

    public IDCardApduResult(byte[] data, byte[] respondcode) {
        success = ParseRespondCode.isRespondSuccess(respondcode);
        respondData = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public byte[] getRespondData() {
        return respondData;
    }
}
