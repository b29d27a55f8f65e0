package com.melvelia.ky.oaf.card;

import com.melvelia.ky.oaf.device.Status;

import java.io.Serializable;

/**
 * IC 卡上电 (或下电) 的结果；上电时数据为 ATR
 */
public class PowerOnICCardBean extends Status implements Serializable {
    public PowerOnICCardBean(byte[] data) {
        super(ERROR);
        if (data != null && data.length > 0) {
            setStatus(OK);
        }
    }
}
