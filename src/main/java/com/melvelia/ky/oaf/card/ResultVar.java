package com.melvelia.ky.oaf.card;

import java.io.Serializable;

/**
 * PBOC 流程开始的结果：卡片数据 (TLV)；空数据为失败
 */
public class ResultVar implements Serializable {
    private byte[] var;

    public ResultVar(byte[] var) {
        this.var = var == null ? new byte[0] : var;
    }

    public byte[] getVar() {
        return var;
    }

    public boolean hasSuccess() {
        return var.length > 0;
    }
}
