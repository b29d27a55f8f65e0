package com.lanlador.paysdk.core;

import com.lanlador.paysdk.framework.EnumClass.RET_CODE;

/**
 * 流程异常, 带返回码
 */
public class PayException extends Exception {
    public RET_CODE ret_code;

    public PayException(RET_CODE retCode, String msg) {
        super(msg);
        this.ret_code = retCode;
    }
}
