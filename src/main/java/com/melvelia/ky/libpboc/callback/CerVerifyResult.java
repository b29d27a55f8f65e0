/*
 * Carries a verification result as an integer code handed to the Status constructor.
 */
package com.melvelia.ky.libpboc.callback;

import com.melvelia.ky.libpboc.Status;

/**
 * 输出参数：验证结果。
 * Status
 */
public class CerVerifyResult extends Status {

    public CerVerifyResult(int result) {
        super(result);
    }

}
