package com.lanlador.paysdk.netlibrary;

import android.content.Context;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import okhttp3.OkHttpClient;

/**
 * SDK 的 HTTP 入口: 与接入应用共用 okhttpfinal 的 OkHttpClient
 */
public class HTTP {
    private static HTTP instance;
    private Context context;

    private HTTP() {
    }

    public static synchronized HTTP getInstance() {
        if (instance == null) {
            instance = new HTTP();
        }
        return instance;
    }

    public void init(Context context, Object config) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** 应用的 OkHttpClient */
    public OkHttpClient client() {
        return OkHttpFinal.getInstance().getOkHttpClient();
    }
}
