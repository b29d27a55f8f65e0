package com.lanlador.paysdk.framework.mposdriver.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanlador.paysdk.framework.mposdriver.posflow.FlowEnum;

/**
 * 设备流程的界面消息: 提示、文字、动画, 在主线程处理
 */
public abstract class DevApiUiHandler extends Handler {
    public static final int MSG_TIP = 1;
    public static final int MSG_TEXT = 2;
    public static final int MSG_ANIM = 3;
    protected final Activity activity;

    public DevApiUiHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TIP:
                handlerShowTip(msg);
                break;
            case MSG_TEXT:
                handlerShowText(msg);
                break;
            case MSG_ANIM:
                handlerShowAnimation(msg);
                break;
            default:
                break;
        }
    }

    public void showText(String text) {
        obtainMessage(MSG_TEXT, text).sendToTarget();
    }

    public void showAnimation(FlowEnum.EnumAnim anim) {
        obtainMessage(MSG_ANIM, Integer.valueOf(anim.getCode())).sendToTarget();
    }

    public abstract void handlerShowTip(Message msg);

    public abstract void handlerShowText(Message msg);

    public abstract void handlerShowAnimation(Message msg);
}
