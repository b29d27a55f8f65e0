package com.melvelia.ky.oaf.card;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * 磁条卡数据：一、二、三磁道依次为一字节长度加 ASCII 磁道内容；没有数据时三个磁道都为 null
 */
public class magcardinfonew implements Serializable {
    private String track2;
    private String track3;

    public magcardinfonew(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        int off = 0;
        String[] tracks = new String[3];
        for (int i = 0; i < 3 && off < data.length; i++) {
            int len = data[off++] & 0xff;
            if (off + len > data.length) break;
            tracks[i] = new String(data, off, len, StandardCharsets.US_ASCII);
            off += len;
        }
        track2 = tracks[1];
        track3 = tracks[2];
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    public boolean hasSuccess() {
        return track2 != null && track2.length() > 0;
    }
}
