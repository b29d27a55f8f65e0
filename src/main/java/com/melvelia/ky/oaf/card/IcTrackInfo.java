package com.melvelia.ky.oaf.card;

import com.melvelia.ky.oaf.device.Status;

import java.io.Serializable;

/**
 * IC 卡等效二磁道：两字节 BCD 长度，后跟磁道数据；长度为 0 时磁道为 "0000"
 */
public class IcTrackInfo extends Status implements Serializable {
    private String track;

    /**
     * @param hex the reply as hex text; throws IllegalArgumentException when it is too short
     */
    public IcTrackInfo(String hex) {
        if (hex == null || hex.length() < 4) {
            throw new IllegalArgumentException("ic track too short");
        }
        int high = Integer.parseInt(hex.substring(0, 2));
        int low = Integer.parseInt(hex.substring(2, 4));
        int len = high * 100 + low;
        if (len == 0) {
            track = "0000";
        } else {
            track = hex.substring(4, 4 + len * 2);
        }
        setStatus(OK);
    }

    public String getTrack() {
        return track;
    }
}
