package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Aliyun MANAnalytics: keeps the settings it is given and logs the events.
 */
public class MANAnalytics {
    private boolean debug;
    private String channel;
    private String userId;

    public void turnOnDebug() {
        debug = true;
    }

    public void turnOffCrashReporter() {
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void init(Application application, Context context, String appKey, String appSecret) {
        Log.d("MAN", "init channel=" + channel + " debug=" + debug);
    }

    public void turnOffAutoPageTrack() {
    }

    public void userRegister(String userId) {
        this.userId = userId;
    }

    public void updateUserAccount(String userId, String tag) {
        this.userId = userId;
    }

    public MANTracker getDefaultTracker() {
        return new MANTracker();
    }

    /** Event tracker: logs each event with the current user. */
    public class MANTracker {
        public void send(Map<String, String> event) {
            Log.d("MAN", "event user=" + userId + " " + event);
        }
    }
}
