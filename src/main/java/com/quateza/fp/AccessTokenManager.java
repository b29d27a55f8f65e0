package com.quateza.fp;

import android.content.Context;

import com.quateza.fp.exception.AccessTokenException;
import com.quateza.fp.model.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

/**
 * 向人脸识别云平台申请 AccessToken (client_credentials 方式, 用 apiKey 和 secretKey).
 */
public class AccessTokenManager {

    private static final String TOKEN_URL = "https://aip.baidubce.com/oauth/2.0/token";

    /** 网络错误 */
    public static final int ERROR_NETWORK = 1;
    /** 返回数据无法解析 */
    public static final int ERROR_PARSE = 2;
    /** 平台拒绝 (如 key 无效) */
    public static final int ERROR_REFUSED = 3;

    private static AccessTokenManager instance;
    private Context context;

    public static synchronized AccessTokenManager getInstance() {
        if (instance == null) {
            instance = new AccessTokenManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void requestAccessToken(final ResultCallback<AccessToken> callback, String apiKey, String secretKey) {
        RequestParams params = new RequestParams();
        params.addFormDataPart("grant_type", "client_credentials");
        params.addFormDataPart("client_id", apiKey);
        params.addFormDataPart("client_secret", secretKey);
        HttpRequest.post(TOKEN_URL, params, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                try {
                    JSONObject json = new JSONObject((String) o);
                    if (json.has("access_token")) {
                        callback.onResult(new AccessToken(json.getString("access_token")));
                    } else {
                        callback.onResult(new AccessTokenException(ERROR_REFUSED,
                                json.optString("error_description", json.optString("error"))));
                    }
                } catch (JSONException e) {
                    callback.onResult(new AccessTokenException(ERROR_PARSE, "token parse error", e));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                callback.onResult(new AccessTokenException(ERROR_NETWORK, errorCode + " " + msg));
            }
        });
    }
}
