package com.melvelia.ky.libpboc.callback;

import com.melvelia.ky.libpboc.Status;

/**
 * 输出参数：选择应用结果，appIndex 从 1 开始
 */
public class SelAppResult extends Status {
    private final int appIndex;

    public SelAppResult(int result, int appIndex) {
        super(result);
        this.appIndex = appIndex;
    }

    public int getAppIndex() {
        return appIndex;
    }
}
