package com.alibaba.sdk.android.man;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Aliyun MAN service: the analytics and the page tracker; page events are logged.
 */
public class MANService {
    private final MANAnalytics analytics = new MANAnalytics();
    private final MANPageHitHelper pageHitHelper = new MANPageHitHelper();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }

    public MANPageHitHelper getMANPageHitHelper() {
        return pageHitHelper;
    }

    /** Page tracking: logs page appear/disappear and the properties of the current page. */
    public static class MANPageHitHelper {
        public void pageAppear(Activity activity) {
            Log.d("MAN", "pageAppear " + activity.getClass().getSimpleName());
        }

        public void pageDisAppear(Activity activity) {
            Log.d("MAN", "pageDisAppear " + activity.getClass().getSimpleName());
        }

        public void updatePageProperties(Map<String, String> properties) {
            Log.d("MAN", "pageProperties " + properties);
        }
    }
}
