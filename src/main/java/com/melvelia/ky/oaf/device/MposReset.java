/*
 * Reset-request result whose result field stays 0 for any respond code.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

public class MposReset implements Serializable {
    private int result = 0;

    public MposReset(byte[] respondcode) {

    }

    public int getResult() {
        return result;
    }
}
