package com.quateza.jiujiu;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quateza.utils.PrefUtils;

/**
 * 登录状态, 以及 Activity 栈的登记 (ExitApplication 用来关闭全部页面).
 */
public class LoginUtils implements Application.ActivityLifecycleCallbacks {

    public LoginUtils() {
    }

    /** 本地有 session 即为已登录 */
    public static boolean isLoggedIn() {
        MyApplication app = MyApplication.getInstance();
        return app != null && !PrefUtils.getString(app, "session").equals("");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ExitApplication.getInstance().addActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ExitApplication.getInstance().removeActivity(activity);
    }
}
