/*
 * Answers an IcTrackRequest with track data as text, and carries its outcome in Status for
 * FetchDataDeal to read.
 */
package com.melvelia.ky.libpboc.fetchdata;

import com.melvelia.ky.libpboc.Status;

public class IcTrackResponse extends Status {

    private String respondData;

    /**
     * The code-only form leaves respondData null.
     */
    public IcTrackResponse(int code) {
        super(code);
    }

    public IcTrackResponse(String respondData) {
        this.respondData = respondData;
    }

    public String getRespondData() {
        return respondData;
    }

    public void setRespondData(String respondData) {
        this.respondData = respondData;
    }
}
