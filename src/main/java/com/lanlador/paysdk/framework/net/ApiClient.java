package com.lanlador.paysdk.framework.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.netlibrary.HTTP;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网关客户端: 每个请求带 service method 名称和公共参数, 以表单(带文件时为 multipart)提交到网关地址
 */
public class ApiClient {
    private static final String TAG = "ApiClient";
    private static final MediaType IMAGE = MediaType.parse("image/jpeg");
    private final String serverUrl;

    public ApiClient(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** 公共参数: method, app_key, timestamp, v, format, token */
    public Map<String, String> createParams(String method) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        AppEnvService env = AppEnvService.getInstance();
        params.put("method", method);
        params.put("app_key", env.appKey);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("v", "1.0");
        params.put("format", "json");
        if (env.token != null) {
            params.put("token", env.token);
        }
        return params;
    }

    /**
     * 提交请求, 返回应答正文; 失败时返回 null。files 的值是文件路径, 不是文件时按内存中已编码的图片数据上送
     */
    public String post(Map<String, String> params, Map<String, String> files) {
        RequestBody body;
        if (files != null && !files.isEmpty()) {
            MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) b.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, String> e : files.entrySet()) {
                if (e.getValue() == null || params.containsKey(e.getKey())) continue;
                File f = new File(e.getValue());
                if (f.isFile()) {
                    b.addFormDataPart(e.getKey(), f.getName(), RequestBody.create(IMAGE, f));
                } else {
                    b.addFormDataPart(e.getKey(), e.getKey() + ".jpg",
                            RequestBody.create(IMAGE, e.getValue().getBytes(StandardCharsets.UTF_8)));
                }
            }
            body = b.build();
        } else {
            FormBody.Builder b = new FormBody.Builder(StandardCharsets.UTF_8);
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) b.add(e.getKey(), e.getValue());
            }
            body = b.build();
        }
        return execute(new Request.Builder().url(serverUrl).post(body).build());
    }

    public String doGet(String url) {
        return execute(new Request.Builder().url(url).get().build());
    }

    public Bitmap getBitmap(String url) {
        try (Response r = HTTP.getInstance().client().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!r.isSuccessful() || r.body() == null) return null;
            byte[] data = r.body().bytes();
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            Log.e(TAG, "getBitmap " + url, e);
            return null;
        }
    }

    private String execute(Request request) {
        try (Response r = HTTP.getInstance().client().newCall(request).execute()) {
            if (!r.isSuccessful() || r.body() == null) {
                Log.e(TAG, request.url() + " -> " + r.code());
                return null;
            }
            return r.body().string();
        } catch (Exception e) {
            Log.e(TAG, "request " + request.url(), e);
            return null;
        }
    }
}
