package com.lanlador.paysdk.framework.log;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {
    public static void log(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
