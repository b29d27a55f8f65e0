package com.melvelia.ky.oaf.device;

import java.io.Serializable;

public class AuthInfo extends Status implements Serializable {
    private byte[] macdata;
    private byte[] authdata;

    /**
     * Status is OK only when the first byte is 0; no data (a timed-out request) is ERROR. macdata
     * and authdata stay null.
     */
    public AuthInfo(byte[] var) {
        super(OK);
        if (var.length > 0 && var[0] == 0){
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
