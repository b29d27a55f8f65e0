/*
 * Status is ERROR for an empty reply; otherwise it is OK and records Arrays.hashCode of the bytes,
 * so echoed content compares by value.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;
import java.util.Arrays;

public class EchoInfo extends Status implements Serializable {
    int hash;
    public EchoInfo(byte[] var) {
        super(ERROR);
        if (var.length > 0){
            setStatus(OK);
            hash = Arrays.hashCode(var);
        }
    }

    public int getHash() {
        return hash;
    }
}
