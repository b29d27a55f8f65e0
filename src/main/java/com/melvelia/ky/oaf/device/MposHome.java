/*
 * Home-request result whose result field stays 0 for any input.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

public class MposHome implements Serializable {
    private int result = 0;

    public MposHome(byte[] respondcode) {
    }

    public int getResult() {
        return result;
    }
}
