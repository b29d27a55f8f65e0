/*
 * Maps the respond code to a state pair: success gives 1 and "00", failure gives 2 and "02".
 */
package com.melvelia.ky.oaf.device;

import com.melvelia.ky.common.ByteUtils;
import com.melvelia.ky.common.ParseRespondCode;

import java.io.Serializable;

public class ResultUpdateAppFirmware implements Serializable {
    private int respondState;
    private String respondCode;
    private byte[] content;

    public ResultUpdateAppFirmware(byte[] var, byte[] respondcode) {
        if (!ParseRespondCode.isRespondSuccess(respondcode)){
            // On failure the respond code and the payload are printed to standard output as ASCII
            // text.
            System.out.println("respond-->" + ByteUtils.asciiByteArray2String1(respondcode));
            System.out.println("buffer-->" + ByteUtils.asciiByteArray2String1(var));
            respondState =2;
            respondCode ="02";
            return;
        }else{
            init(var);
        }
    }
    /**
     * Sets the success state; the payload passed in is not read.
     */
    private void init(byte[] var) {
        respondState =1;
        respondCode ="00";

    }

    public int getRespondState() {
        return respondState;
    }

    public String getRespondCode() {
        return respondCode;
    }

    public byte[] getContent() {
        return content;
    }
}
