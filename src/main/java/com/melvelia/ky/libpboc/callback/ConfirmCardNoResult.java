/*
 * Reports the outcome of confirming a card number as a Status code.
 */
package com.melvelia.ky.libpboc.callback;

import com.melvelia.ky.libpboc.Status;

/**
 * 输出参数：确认卡号结果
 * Status
 */
public class ConfirmCardNoResult extends Status {

    /**
     * Leaves the code to whatever Status's no-argument constructor sets.
     */
    public ConfirmCardNoResult() {}

    public ConfirmCardNoResult(int result) {
        super(result);
    }

}
