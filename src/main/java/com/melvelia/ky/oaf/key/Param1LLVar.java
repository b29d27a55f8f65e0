package com.melvelia.ky.oaf.key;

import com.melvelia.ky.common.ByteUtils;

import java.io.Serializable;

/**
 * 一字节序号加两字节 BCD 长度加内容
 */
public class Param1LLVar implements Serializable {
    private int index;
    private byte[] var;

    public Param1LLVar(int index, byte[] var) {
        this.index = index;
        this.var = var;
    }

    public byte[] toBytes() {
        byte[] data = new byte[var.length + 3];
        data[0] = (byte) index;
        byte[] len = ByteUtils.int2BCDByteArray(var.length);
        data[1] = len[0];
        data[2] = len[1];
        System.arraycopy(var, 0, data, 3, var.length);
        return data;
    }
}
