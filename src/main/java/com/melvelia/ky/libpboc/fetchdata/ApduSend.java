package com.melvelia.ky.libpboc.fetchdata;

/**
 * One APDU as text; FetchDataDeal.jniApduIC builds it and posts it on the EventBus.
 */
public class ApduSend {

    private String apduData;

    public ApduSend(String apduData) {
        this.apduData = apduData;
    }

    public String getApduData() {
        return apduData;
    }

    public void setApduData(String apduData) {
        this.apduData = apduData;
    }

}
