package com.melvelia.ky.oaf.card;

import com.melvelia.ky.oaf.device.Status;

import java.io.Serializable;

/**
 * IC 卡 APDU 的响应；读卡器没有返回数据时为失败
 */
public class ApduResult extends Status implements Serializable {
    private byte[] respondData;

    public ApduResult(byte[] data) {
        super(ERROR);
        if (data != null && data.length > 0) {
            respondData = data;
            setStatus(OK);
        }
    }

    public byte[] getRespondData() {
        return respondData;
    }
}
