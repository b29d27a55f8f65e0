package com.melvelia.ky.common;

import com.melvelia.ky.oaf.datahub.protocol.PackageUtils;

/**
 * 解析设备返回码
 */
public class ParseRespondCode {
    /**
     * Success is the two-byte code PackageUtils.ERROR_SUCCESS ("00").
     */
    public static boolean isRespondSuccess(byte[] respondcode) {
        return respondcode != null && respondcode.length >= 2
                && respondcode[0] == PackageUtils.ERROR_SUCCESS[0]
                && respondcode[1] == PackageUtils.ERROR_SUCCESS[1];
    }
}
