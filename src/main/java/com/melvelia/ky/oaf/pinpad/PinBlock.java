/*
 * Parses the pinpad's PIN-entry reply from a payload and a response code. pininputstatus ends as 2
 * for an empty code, 1 for a failed code or a missing payload, and 0 on success. On success the
 * payload holds a type and a length. If the length is 8, an 8-byte block follows. If the type is
 * 1, an 8-byte random follows at offset 10.
 */
package com.melvelia.ky.oaf.pinpad;

import com.melvelia.ky.common.ParseRespondCode;

import java.io.Serializable;

public class PinBlock implements Serializable {
    private int type;
    private int pininputstatus;
    private int pinblocklen;
    private byte[] pinblockdata;
    private byte[] pinRandom;

    public PinBlock(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) {
        // The response code must not be null.
        if (paramArrayOfByte2.length == 0) {
            this.pininputstatus = 2;

        } else {
            this.pininputstatus = 1;
            if (ParseRespondCode.isRespondSuccess(paramArrayOfByte2)) {

                if (paramArrayOfByte1 == null) {
                    return;
                }
                if (paramArrayOfByte1.length < 1) {
                    return;
                }

                this.pininputstatus = 0;
                // A one-byte payload counts as success with an empty block.
                if (paramArrayOfByte1.length == 1) {
                    this.pinblocklen = 0;
                    this.pinblockdata = new byte[0];
                } else {
                    // E.g. payload 01 08, then b0..b7, then r0..r7 gives type 1, length 8, block
                    // b0..b7 and random r0..r7. Any length other than 8 leaves the block null.
                    byte[] arrayOfByte = new byte[1];
                    System.arraycopy(paramArrayOfByte1, 0, arrayOfByte, 0, 1);
                    this.type = arrayOfByte[0];


                    this.pinblocklen = paramArrayOfByte1[1];

                    if (this.pinblocklen == 8) {
                        this.pinblockdata = new byte[8];
                        System.arraycopy(paramArrayOfByte1, 2, this.pinblockdata, 0, 8);
                    }
                    if (this.type == 1) {
                        this.pinRandom = new byte[8];
                        System.arraycopy(paramArrayOfByte1, 10, this.pinRandom, 0, 8);
                    }

                }
            }
        }
    }

    public int getpinblocklen() {
        return this.pinblocklen;
    }

    public byte[] getpinblockdata() {
        return this.pinblockdata;
    }

    public int getpininputstatus() {
        return this.pininputstatus;
    }

    public int getType() {
        return type;
    }

    public byte[] getPinRandom() {
        return pinRandom;
    }

    /**
     * Zeroes the block in place and resets the status and length. The type and the random are
     * kept.
     */
    public void ClearPinBlock() {
        this.pininputstatus = 1;
        this.pinblocklen = 0;
        if (this.pinblockdata != null)
            for (int i = 0; ; i++) {
                if (i >= this.pinblockdata.length) {
                    return;
                }
                this.pinblockdata[i] = 0;
            }
    }
}
