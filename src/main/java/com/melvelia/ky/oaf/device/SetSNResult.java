/*
 * Result is 1 when the respond code fails and 0 when it succeeds; the payload is not read.
 */
package com.melvelia.ky.oaf.device;

import com.melvelia.ky.common.ParseRespondCode;

import java.io.Serializable;

public class SetSNResult implements Serializable {
    private int result = 0;

    public SetSNResult(byte[] var,byte[] respondcode) {
        result =1;
        if (!ParseRespondCode.isRespondSuccess(respondcode)){
            return;
        }
        result = 0;
    }

    public int getResult() {
        return result;
    }
}
