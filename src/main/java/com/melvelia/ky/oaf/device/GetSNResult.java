/*
 * Turns a reply into a result flag and an ASCII serial number.
 */
package com.melvelia.ky.oaf.device;

import com.melvelia.ky.common.ByteUtils;
import com.melvelia.ky.common.ParseRespondCode;

import java.io.Serializable;

public class GetSNResult implements Serializable {

    private int result = 0;
    private String SN;

    public GetSNResult(byte[] var,byte[] respondcode) {
        // Starts at 1 (failure); only a successful respond code sets it to 0.
        result =1;
        if (!ParseRespondCode.isRespondSuccess(respondcode)){
            return;
        }
        result =0;
        // A success with no payload keeps result 0 and leaves SN null.
        if (var==null||var.length==0){
            return;
        }
        SN= ByteUtils.asciiByteArray2String1(var);
    }

    public int getResult() {
        return result;
    }

    public String getSN() {
        return SN;
    }
}
