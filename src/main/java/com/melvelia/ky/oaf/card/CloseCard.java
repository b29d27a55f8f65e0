package com.melvelia.ky.oaf.card;

import com.melvelia.ky.common.ParseRespondCode;

import java.io.Serializable;

/**
 * 关闭检卡的结果
 */
public class CloseCard implements Serializable {
    private boolean success;

    public CloseCard(byte[] data, byte[] respondcode) {
        success = ParseRespondCode.isRespondSuccess(respondcode);
    }

    public boolean isSuccess() {
        return success;
    }
}
