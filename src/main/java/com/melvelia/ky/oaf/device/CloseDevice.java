/*
 * Result of a close-device request; getState reports 0 when the status byte is 0 and 1 for any
 * other value.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

public class CloseDevice implements Serializable {
    private byte status = 0;

    public CloseDevice(byte[] var,byte[] respondcode) {

    }

    public int getState() {
        if (status == 0x0){
            return 0;
        }else {
            return 1;
        }
    }
}
