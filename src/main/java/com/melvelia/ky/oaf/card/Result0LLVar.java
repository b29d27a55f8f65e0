package com.melvelia.ky.oaf.card;

import java.io.Serializable;

/**
 * 二次授权的结果 (TLV)；空数据为失败
 */
public class Result0LLVar implements Serializable {
    private byte[] var;

    public Result0LLVar(byte[] var) {
        this.var = var == null ? new byte[0] : var;
    }

    public byte[] getVar() {
        return var;
    }

    public boolean hasSuccess() {
        return var.length > 0;
    }
}
