package com.lanlador.paysdk.framework.flowhook.handler.impl;

import android.app.Activity;

import com.lanlador.paysdk.framework.flowhook.handler.FlowHookHandler;

/**
 * 绑定设备确认钩子: 结果在界面线程回调
 */
public abstract class BindDeviceConfirmHookHandler extends FlowHookHandler {
    private final Activity activity;

    public BindDeviceConfirmHookHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void dispatch(Runnable r) {
        activity.runOnUiThread(r);
    }
}
