/*
 * Returns risk management output as text alongside a Status.
 */
package com.melvelia.ky.libpboc.callback;

import com.melvelia.ky.libpboc.Status;

/**
 * 输出参数：风险管理信息
 */
public class TRiskManageResult extends Status {

    private String result;

    /**
     * Sets only the text, so the Status part is built by its no-argument constructor.
     */
    public TRiskManageResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
