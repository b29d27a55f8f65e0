package com.melvelia.ky.oaf.device;

import com.melvelia.ky.common.ParseRespondCode;

import java.io.Serializable;

/**
 * 电池信息：返回码和电量 (第一字节，百分比)；失败时电量为 -1
 */
public class BatteryInfo implements Serializable {
    private int electricity = -1;

    public BatteryInfo(byte[] statusInfo, byte[] voltage) {
        if (ParseRespondCode.isRespondSuccess(statusInfo) && voltage != null && voltage.length > 0) {
            electricity = voltage[0] & 0xff;
        }
    }

    public int getElectricity() {
        return electricity;
    }
}
