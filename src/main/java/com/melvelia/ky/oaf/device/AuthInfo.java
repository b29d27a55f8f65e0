package com.melvelia.ky.oaf.device;

import java.io.Serializable;

public class AuthInfo extends Status implements Serializable {
    private byte[] macdata;
    private byte[] authdata;

    /**
     * Status is OK only when the first byte is 0. var must have at least one byte, and macdata and
     * authdata stay null.
     */
    public AuthInfo(byte[] var) {
        super(OK);
        if (var[0] == 0){
            setStatus(OK);
        }else{
            setStatus(ERROR);
        }
    }

    public byte[] getMacdata() {
        return macdata;
    }

    public byte[] getAuthdata() {
        return authdata;
    }
}
