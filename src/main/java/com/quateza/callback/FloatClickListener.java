package com.quateza.callback;

/**
 * 悬浮图标点击回调.
 */
public interface FloatClickListener {

    void onFloatClick();
}
