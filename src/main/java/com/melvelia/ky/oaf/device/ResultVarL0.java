/*
 * Wraps a reply payload; a null or empty input becomes a new empty array, so getVar never returns
 * null.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

public class ResultVarL0 implements Serializable {
    private byte[] var;

    public ResultVarL0(byte[] var) {
        if (var==null||var.length==0){
            this.var = new byte[0];
        } else {
            // A non-empty array is stored by reference, not copied.
            this.var = var;
        }
    }

    public byte[] getVar() {
        return var;
    }
}
