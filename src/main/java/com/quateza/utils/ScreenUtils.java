/*
 * Caches the screen size and the status bar height in static fields. getScreenSize returns one
 * shared Point. It is updated only from valid metrics, when a dimension exceeds the cached one.
 * The status bar height is measured from the window's visible frame, then read from the system
 * dimension through reflection if that gives nothing.
 */
package com.quateza.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class ScreenUtils {
    private static final Point screenSize = new Point();
    private static int statusBarHeightCache = 0;

    public static Point getScreenSize(final Activity activity) {
        if (activity == null) return screenSize;

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return screenSize;

        DisplayMetrics metrics = new DisplayMetrics();
        Display defaultDisplay = wm.getDefaultDisplay();
        if (defaultDisplay == null) return screenSize;

        defaultDisplay.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // A zero or negative size leaves the cache as it is, which is (0, 0) before the first
        // valid read.
        if (width * height <= 0) return screenSize;

        // With 1080x1920 cached, a landscape report of 1920x1080 has a larger width, so the cache
        // becomes 1920x1080. Callers share this Point, so changing it changes the cache.
        if (width > screenSize.x || height > screenSize.y) {
            screenSize.set(width, height);
        }
        return screenSize;
    }

    public static int  getStatusBarHeight(final Context context){
        // Once positive, the value is cached for good. The cast requires an Activity, and before
        // layout the frame top can be 0.
        if (statusBarHeightCache <= 0){
            final Rect rect = new Rect();
            ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            statusBarHeightCache = rect.top;
        }
        if (statusBarHeightCache <= 0){
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                // The reflected field holds a resource id, which is resolved to pixels. If this
                // fails, 0 is returned and the lookup is retried on the next call.
                statusBarHeightCache = context.getResources().getDimensionPixelSize(x);
            } catch(Exception e1) {
                e1.printStackTrace();
            }
        }
        return statusBarHeightCache;
    }
}
