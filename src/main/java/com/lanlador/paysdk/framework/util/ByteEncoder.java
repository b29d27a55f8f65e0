package com.lanlador.paysdk.framework.util;

import android.util.Base64;

/**
 * 字节编码(Base64)
 */
public class ByteEncoder {
    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
