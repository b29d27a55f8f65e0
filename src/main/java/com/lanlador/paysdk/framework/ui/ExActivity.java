package com.lanlador.paysdk.framework.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.lanlador.paysdk.core.UiEnvService;

/**
 * SDK 界面基类: 创建时登记到界面环境, 销毁时注销
 */
public class ExActivity extends Activity {
    protected Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiEnvService.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        UiEnvService.getInstance().unregister(this);
        super.onDestroy();
    }
}
