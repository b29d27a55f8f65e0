package com.melvelia.ky.oaf.card;

import java.io.Serializable;

/**
 * IC 卡座状态：第一字节 1 为有卡，0 为无卡；无数据时为 -1
 */
public class ICCardState implements Serializable {
    private int state = -1;

    public ICCardState(byte[] data) {
        if (data != null && data.length > 0) {
            state = data[0] & 0xff;
        }
    }

    public int getState() {
        return state;
    }
}
