/*
 * Copies the reply bytes into its own array; an empty input leaves randomData null, so
 * getRandomData returns null.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

public class DevRandom implements Serializable {
    private byte[] randomData;

    public DevRandom(byte[] var) {

        if (var.length<1) {
            return;
        } else{
            randomData = new byte[var.length];
            System.arraycopy(var, 0, randomData, 0, var.length);
        }
    }

    public byte[] getRandomData() {
        return randomData;
    }
}
