/*
 * Gives API classes a guard that throws ApiException until AliyunConfig.init has run, and a helper
 * that builds request URLs under the base URL.
 */
package com.lanlador.framework.aliyun.core;

import android.text.TextUtils;

import com.lanlador.framework.aliyun.servies.ai.face.FaceApi;

/**
 * Api基类
 *
 */
public class BaseApi {

    /**
     * 检查是否已init过
     */
    protected static void checkInit() throws ApiException {
        if (!AliyunConfig.isInitialized()) {
            throw new ApiException(ApiErrors.ErrorCode.UN_INIT_PARAM.describe());
        }
    }


    /**
     * 拼接请求url
     */
    protected static String buildUrl(BaseApi instance, String signature) {
        // Api基础路径
        String apiPathUrl = "";
        // 具体Api路径
        String apiUrl = "";
        if (instance != null) {
            // 根据不同类型获取
            if (instance instanceof FaceApi) {
                // Only FaceApi gets a prefix; a null or other instance keeps it empty. FaceApi
                // with signature "verify" gives base URL plus "/face/verify"; null with an empty
                // signature gives the base URL alone.
                apiPathUrl = "/face";
            }
        }

        // 拼接路径
        if (!TextUtils.isEmpty(signature)) {
            apiUrl = apiPathUrl + "/" + signature;
        } else {
            apiUrl = apiPathUrl;
        }

        return AliyunConfig.getBaseUrl() + apiUrl;
    }
}
