package com.melvelia.ky.common;

import android.util.Log;

/**
 * 日志工具，"{}" 依次换成参数
 */
public class LogUtils {
    private static final String TAG = "mpos";

    private static String format(String msg, Object... args) {
        if (msg == null) msg = "";
        if (args == null || args.length == 0) return msg;
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int i = 0;
        int at;
        while (i < args.length && (at = msg.indexOf("{}", from)) >= 0) {
            sb.append(msg, from, at).append(args[i++]);
            from = at + 2;
        }
        sb.append(msg.substring(from));
        return sb.toString();
    }

    public static void debug(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void info(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void error(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    public static void error(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void trace(String msg) {
        Log.v(TAG, msg);
    }
}
