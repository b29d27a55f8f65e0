package com.lanlador.paysdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanlador.paysdk.framework.EnumClass.RET_CODE;
import com.lanlador.paysdk.framework.core.AppEnvService;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面环境: 按页面编号(流程配置中的页面表)打开 SDK 界面, 记录打开着的 SDK 界面, 显示提示
 */
public class UiEnvService {
    private static final String TAG = "UiEnvService";
    private static final UiEnvService instance = new UiEnvService();

    /** 设备型号列表(接入方设置) */
    public static SelectDeviceTypeData SelectDeviceTypeData;

    private final List<Activity> pages = new ArrayList<Activity>();

    public static UiEnvService getInstance() {
        return instance;
    }

    /** SDK 界面创建时登记 */
    public synchronized void register(Activity act) {
        pages.remove(act);
        pages.add(act);
    }

    public synchronized void unregister(Activity act) {
        pages.remove(act);
    }

    private synchronized Activity top() {
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (!pages.get(i).isFinishing()) return pages.get(i);
        }
        return null;
    }

    /** 页面编号对应的界面类名, 未配置时为 null */
    public Object getPageConfig(int pageId) {
        AppEnvService env = AppEnvService.getInstance();
        if (env == null || env.flowConfig == null || env.flowConfig.activityMap == null) return null;
        return env.flowConfig.activityMap.get(pageId);
    }

    private Intent intentFor(Context ctx, int pageId, Bundle bundle) {
        Object cls = getPageConfig(pageId);
        if (cls == null) {
            Log.e(TAG, "page " + pageId + " not configured");
            return null;
        }
        Intent intent = new Intent();
        intent.setClassName(ctx, (String) cls);
        if (bundle != null) intent.putExtras(bundle);
        return intent;
    }

    public void startPage(int pageId, Bundle bundle) {
        if (getPageConfig(pageId) == null) {
            Log.e(TAG, "page " + pageId + " not configured");
            return;
        }
        Activity act = top();
        Context ctx = act != null ? act : AppEnvService.getInstance().application;
        Intent intent = intentFor(ctx, pageId, bundle);
        if (intent == null) return;
        if (act == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public void startPageForResult(int pageId, Bundle bundle, int requestCode) {
        Activity act = top();
        if (act == null) {
            startPage(pageId, bundle);
            return;
        }
        Intent intent = intentFor(act, pageId, bundle);
        if (intent != null) act.startActivityForResult(intent, requestCode);
    }

    public void startUi(int pageId, Bundle bundle) { startPage(pageId, bundle); }
    public void switchUi(int pageId, Bundle bundle) { startPage(pageId, bundle); }
    public void openPage(int pageId, Bundle bundle) { startPage(pageId, bundle); }
    public void openPage(int pageId, Bundle bundle, int requestCode) { startPageForResult(pageId, bundle, requestCode); }
    public void startView(int pageId, Bundle bundle) { startPage(pageId, bundle); }
    public void startViewForResult(int pageId, Bundle bundle, int requestCode) { startPageForResult(pageId, bundle, requestCode); }
    public void startStep(int pageId, Bundle bundle) { startPage(pageId, bundle); }
    public void startStepForResult(int pageId, Bundle bundle, int requestCode) { startPageForResult(pageId, bundle, requestCode); }
    public void sendMessage(int pageId, Bundle bundle) { startPage(pageId, bundle); }

    /** 打开着的、页面编号对应的界面 */
    public synchronized Activity findActivity(int pageId) {
        Object cls = getPageConfig(pageId);
        for (Activity a : pages) {
            if (a.getClass().getName().equals(cls)) return a;
        }
        return null;
    }

    /** 关闭全部 SDK 界面 */
    public void closePages() {
        List<Activity> copy;
        synchronized (this) {
            copy = new ArrayList<Activity>(pages);
        }
        for (Activity a : copy) {
            if (!a.isFinishing()) a.finish();
        }
    }

    /** 结束当前流程 */
    public void exitFlow() {
        ErrorHandler.onError(RET_CODE.RET_CODE_INTERRUPT);
    }

    public void exitSdk() {
        ErrorHandler.onError(RET_CODE.RET_CODE_INTERRUPT);
    }

    public void showMessage(Activity act, String msg) {
        showMessage(act, null, msg);
    }

    public void showMessage(Activity act, String title, String msg) {
        if (act == null || act.isFinishing()) return;
        new AlertDialog.Builder(act).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
    }

    public void showMessage(Activity act, String msg, Object... args) {
        showMessage(act, null, args == null || args.length == 0 ? msg : String.format(msg, args));
    }

    public void showToast(Activity act, String msg) {
        Toast.makeText(act != null ? act : AppEnvService.getInstance().application, msg, Toast.LENGTH_SHORT).show();
    }
}
