package com.quateza.callback;

/**
 * 通用动作回调 (如: 需要刷新页面、切换页面).
 */
public interface ActionCallback {

    void onAction();
}
