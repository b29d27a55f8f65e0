package com.quateza.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * 消息提示.
 */
public class MessageUtils {

    public static void showToast(Context context, String text) {
        if (context == null || text == null) return;
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Activity activity, String text) {
        if (activity == null || activity.isFinishing()) return;
        showToast(activity, text);
    }
}
