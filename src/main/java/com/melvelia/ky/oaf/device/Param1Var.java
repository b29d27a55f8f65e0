/*
 * Serializes an operation code followed by a byte payload.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

public class Param1Var implements Serializable {
    private byte[] var;
    private int op;

    public Param1Var(int op,byte[] var) {
        this.var = var;
        this.op = op;
    }

    public byte[] toBytes(){
        // The output is one byte longer than var, with op at index 0.
        byte[] data = new byte[ var.length +1];
        // Only the low 8 bits of op are kept, so 0x101 becomes 0x01.
        data[0] = new byte[]{ (byte) op}[0];
        System.arraycopy(var, 0, data, 1, var.length);
        return data;
    }
}
