/*
 * Returns a PIN entry's Status code together with whether the user chose to bypass PIN entry.
 */
package com.melvelia.ky.libpboc.callback;

import com.melvelia.ky.libpboc.Status;

/**
 * 输出参数：
 * isBypass = true 表示用户输入了旁路交易，
 * isBypass = false 表示用户没有输入旁路交易
 */
public class InputPwdResult extends Status {
    private boolean isBypass;

    /**
     * isBypass stays false until setIsBypass is called.
     */
    public InputPwdResult() {
    }

    /**
     * Passes the code on to the one-argument constructor, then sets the bypass flag.
     */
    public InputPwdResult(int result,boolean isBypass) {
        this(result);
        this.isBypass = isBypass;
    }

    public InputPwdResult(int result) {
        super(result);
    }

    public boolean isBypass() {
        return isBypass;
    }

    public void setIsBypass(boolean bypass) {
        this.isBypass = bypass;
    }
}
