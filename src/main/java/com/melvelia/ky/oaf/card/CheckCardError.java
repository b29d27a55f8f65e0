package com.melvelia.ky.oaf.card;

import java.io.Serializable;

/**
 * 检卡/读卡错误，0x11 为 IC 卡磁道解析失败
 */
public class CheckCardError implements Serializable {
    private int errorCode;

    public CheckCardError(byte errorCode) {
        this.errorCode = errorCode & 0xff;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
