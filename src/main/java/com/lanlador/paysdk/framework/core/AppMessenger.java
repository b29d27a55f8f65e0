package com.lanlador.paysdk.framework.core;

import android.app.Activity;
import android.os.Bundle;

import com.lanlador.paysdk.core.UiEnvService;

import java.util.HashMap;

/**
 * 框架消息: 按页面编号打开界面, 显示提示
 */
public class AppMessenger {
    private static final AppMessenger instance = new AppMessenger();

    /** 页面编号 -> 界面类名 */
    public static class FlowActivityMap extends HashMap<Integer, String> {
    }

    public enum ModeType {
        SINGLE, DOUBLE
    }

    public static AppMessenger getInstance() {
        return instance;
    }

    public void showMessage(Activity act, String msg) {
        UiEnvService.getInstance().showMessage(act, msg);
    }

    public void startPage(int pageId, Bundle bundle) {
        UiEnvService.getInstance().startPage(pageId, bundle);
    }

    public void startPageForResult(int pageId, Bundle bundle, int requestCode) {
        UiEnvService.getInstance().startPageForResult(pageId, bundle, requestCode);
    }

    public void sendMessage(int pageId, Bundle bundle) {
        UiEnvService.getInstance().startPage(pageId, bundle);
    }
}
