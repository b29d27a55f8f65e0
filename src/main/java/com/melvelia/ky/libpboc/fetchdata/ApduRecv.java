/*
 * Holds a card's reply to an APDU as text, with success or failure carried by Status.
 */
package com.melvelia.ky.libpboc.fetchdata;

import com.melvelia.ky.libpboc.Status;

/**
 * APDU 接收到的数据
 */
public class ApduRecv extends Status {

    private String respondData;

    /**
     * The text form builds Status with its no-argument constructor.
     */
    public ApduRecv(String respondData) {
        this.respondData = respondData;
    }

    /**
     * The code-only form leaves respondData null.
     */
    public ApduRecv(int code) {
        super(code);
    }

    public String getRespondData() {
        return respondData;
    }

    public void setRespondData(String respondData) {
        this.respondData = respondData;
    }
}
