package com.quateza.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 以给定布局为内容的对话框，主题由调用方传入（如 R.style.dialog）
 */
public class CustomDialog extends Dialog {

    private View contentView;

    public CustomDialog(Context context, View contentView, int themeResId) {
        super(context, themeResId);
        this.contentView = contentView;
        setContentView(contentView);
    }
}
