/*
 * Holder pairing a request state with a content payload; the array is kept by reference, as
 * passed.
 */
package com.melvelia.ky.oaf.device;

import java.io.Serializable;

public class UpdateAppFirmwareBean implements Serializable {
    private int requestState;
    private byte[] content;

    public UpdateAppFirmwareBean(int requestState, byte[] content) {
        this.requestState = requestState;
        this.content = content;
    }

    public int getRequestState() {
        return requestState;
    }

    public byte[] getContent() {
        return content;
    }
}
