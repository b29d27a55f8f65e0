package com.quateza.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示框：CustomToast.make(context, text, duration, xOffset, yOffset).display()；
 * duration为0时短时显示，偏移都为0时居中显示
 */
public class CustomToast {

    private final Toast toast;

    private CustomToast(Toast toast) {
        this.toast = toast;
    }

    public static CustomToast make(Context context, CharSequence text, int duration, int xOffset, int yOffset) {
        Toast toast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, xOffset, yOffset);
        return new CustomToast(toast);
    }

    public void display() {
        toast.show();
    }
}
