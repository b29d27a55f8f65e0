/*
 * Serializable holder for an integer status given at construction.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

public class BtOp implements Serializable {
    private int status = 0;

    public BtOp(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
