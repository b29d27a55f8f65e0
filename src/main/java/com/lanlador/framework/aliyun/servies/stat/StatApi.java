/*
 * Wraps the MANAnalytics SDK behind a lazily created single instance. getInstance requires
 * AliyunConfig.init to have run, and init then configures analytics with the shared access keys,
 * the debug flag and a channel before setting an instance flag. Every tracking method checks that
 * flag and, while it is false, only logs a warning instead of calling the SDK, so calls must go
 * AliyunConfig.init, getInstance, init, then tracking.
 */
package com.lanlador.framework.aliyun.servies.stat;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.alibaba.sdk.android.man.MANAnalytics;
import com.alibaba.sdk.android.man.MANHitBuilders;
import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.lanlador.framework.aliyun.core.ApiException;
import com.lanlador.framework.aliyun.core.AliyunConfig;
import com.lanlador.framework.aliyun.core.BaseApi;

import java.util.Map;
import java.util.Set;

/**
 * 移动分析相关Api
 *
 */
public class StatApi extends BaseApi {

    private static final String TAG = "StatApi";

    /**
     * Created on the first getInstance call that passes checkInit and reused afterwards.
     */
    private static StatApi instance;

    /**
     * Per-instance flag set only at the end of init; every tracking method checks it before
     * touching the SDK.
     */
    private boolean initialized = false;

    private StatApi() {
    }

    //单实例
    public static StatApi getInstance() throws ApiException {
        // Runs on every call, so getInstance throws ApiException until AliyunConfig.init has run,
        // even after the instance exists.
        checkInit();
        if (null == instance) {
            instance = new StatApi();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param channel            阿里后台显示的渠道
     * @param disableCrashReport 是否需要禁用MAN自带的异常捕获
     * @param disableAutoTrack   是否禁用自动采集页面埋点
     */
    public void init(Application application, String channel, boolean disableCrashReport, boolean disableAutoTrack) {
        //初始化MANService
        final MANService manService = MANServiceProvider.getService();
        //isDebug打开debug模式
        final MANAnalytics manAnalytics = manService.getMANAnalytics();
        // Debug and crash-report switches are applied before manAnalytics.init is called.
        if (AliyunConfig.isDebug()) {
            manAnalytics.turnOnDebug();
        }
        if (disableCrashReport) {
            //关闭自动异常捕获功能
            manAnalytics.turnOffCrashReporter();
        }
        //设置渠道
        manAnalytics.setChannel(channel);
        //在此处调用基础组件初始化接口
        manAnalytics.init(application, application, AliyunConfig.getAccessKeyId(), AliyunConfig.getAccessKeySecret());
        // Auto page tracking is turned off only after the SDK init call above.
        if (disableAutoTrack) {
            //关闭自动页面采集
            manAnalytics.turnOffAutoPageTrack();
        }
        // Set only after all SDK setup calls return, so a failure above leaves tracking methods in
        // warn-only mode.
        initialized = true;
    }

    /**
     * 注册用户
     */
    public void registerUser(String userId) {
        // Without init this only logs a warning; the user id is not queued for later.
        if (initialized) {
            MANService manService = MANServiceProvider.getService();
            MANAnalytics manAnalytics = manService.getMANAnalytics();
            //调用MANAnalytics方法注册userId属性
            manAnalytics.userRegister(userId);
        } else {
            Log.w(TAG, "StatApi not init");
        }
    }

    /**
     * 更新账号
     */
    public void updateAccount(String userId, String tag) {
        // Like registerUser, a call before init is dropped with a warning.
        if (initialized) {
            MANService manService = MANServiceProvider.getService();
            MANAnalytics manAnalytics = manService.getMANAnalytics();
            //调用MANAnalytics方法更新用户账号
            manAnalytics.updateUserAccount(userId, tag);
        } else {
            Log.w(TAG, "StatApi not init");
        }
    }

    /**
     * 发送自定义事件
     *
     * @param eventName     事件名称
     * @param duration      事件持续时间(毫秒)
     * @param pageName      页面名
     * @param eventProperty 事件属性
     */
    public void sendEvent(String eventName, Long duration, String pageName, Map<String, String> eventProperty) {
        // Dropped with a warning before init; otherwise builds one custom hit and sends it through
        // the default tracker.
        if (initialized) {
            MANService manService = MANServiceProvider.getService();
            //构造MANHitBuilders.MANCustomHitBuilder对象
            MANHitBuilders.MANCustomHitBuilder customHitBuilder = new MANHitBuilders.MANCustomHitBuilder(eventName);
            //设置自定义事件的持续时间,毫秒
            customHitBuilder.setDurationOnEvent(duration);
            //设置自定义事件页面
            customHitBuilder.setEventPage(pageName);
            //设置自定义事件的自定义属性
            if (eventProperty != null) {
                // A null or empty map adds no properties; each key is copied with its value, and a
                // null value is passed on as is.
                Set<String> keys = eventProperty.keySet();
                if (keys != null && keys.size() > 0) {
                    for (String key : keys) {
                        customHitBuilder.setProperty(key, eventProperty.get(key));
                    }
                }
            }
            //通过MANTracker获取的事件追踪器，发送事件数据
            manService.getMANAnalytics().getDefaultTracker().send(customHitBuilder.build());
        } else {
            Log.w(TAG, "StatApi not init");
        }
    }

    /**
     * Activity页面记录入口
     */
    public void pageAppear2(Activity activity) {
        if (initialized) {
            // Forwards the activity to the SDK page helper; before init nothing is recorded.
            MANServiceProvider.getService().getMANPageHitHelper().pageAppear(activity);
        }else {
            Log.w(TAG, "StatApi not init");
        }
    }

    /**
     * Activity页面退出入口
     */
    public void pageDisappear(Activity activity) {
        if (initialized) {
            // Before init the disappear event is dropped, so it never pairs with an earlier appear
            // event.
            MANServiceProvider.getService().getMANPageHitHelper().pageDisAppear(activity);
        }else {
            Log.w(TAG, "StatApi not init");
        }
    }

    /**
     * 更新当前页面的属性
     */
    public void updatePageProperties2(Map<String, String> properties) {
        if (initialized) {
            // Passes the map straight to the SDK page helper; before init nothing is updated.
            MANServiceProvider.getService().getMANPageHitHelper().updatePageProperties(properties);
        } else {
            Log.w(TAG, "StatApi not init");
        }
    }


}
