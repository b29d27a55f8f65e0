/*
 * Client for two face-analysis calls of a remote service: attribute lookup on one image, and
 * comparison of two images. Each call builds a JSON body from an image type plus whichever image
 * URL or content strings are non-empty. It posts that body through NetHelper to a URL that
 * buildUrl makes from this API and an action name, then hands the response text to
 * FaceResultParser. Instances come only from getInstance, which runs the initialisation check
 * first.
 */
package com.lanlador.framework.aliyun.servies.ai.face;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lanlador.framework.aliyun.core.ApiException;
import com.lanlador.framework.aliyun.core.BaseApi;
import com.lanlador.framework.aliyun.core.NetHelper;
import com.lanlador.framework.aliyun.servies.ai.face.beans.FaceAttribute;
import com.lanlador.framework.aliyun.servies.ai.face.beans.FaceVerify;

/**
 * <p>
 * <i>检测能力</i>
 * </p>
 *
 */
public class FaceApi extends BaseApi {
    private final static String TAG = "FaceApi";

    private static FaceApi instance;

    private FaceApi() {
    }

    /**
     * checkInit runs on every call, before the instance check, so its check is repeated even after
     * the singleton exists; the instance itself is created lazily on the first call that gets past
     * it.
     */
    public static FaceApi getInstance() throws ApiException {
        checkInit();

        if (null == instance) {
            instance = new FaceApi();
        }
        return instance;
    }

    /**
     * 人脸属性查询
     *
     * @param type     输入图片的类型
     * @param imageUrl 图片的地址
     * @param content  图片的内容
     * @return {@link FaceAttribute}
     */
    public FaceAttribute getAttribute(int type, String imageUrl, String content) {
        // type is always sent; image_url and content are each added only when non-null and
        // non-empty, so both go out if both are given and neither if both are blank.
        JSONObject jsonParams = new JSONObject();
        jsonParams.put("type", type);
        if (!TextUtils.isEmpty(imageUrl)) {
            jsonParams.put("image_url", imageUrl);
        }
        if (!TextUtils.isEmpty(content)) {
            jsonParams.put("content", content);
        }
        // The result is never null, because the parser substitutes an empty bean when parsing
        // yields nothing.
        String resultJson = NetHelper.post(buildUrl(this, "attribute"), jsonParams.toJSONString());
        return FaceResultParser.parseFaceAttribute(resultJson);
    }

    /**
     * 人脸识别
     *
     * @param type        输入图片的类型
     * @param imageUrl1   第一张图片的地址
     * @param content1    第一张图片的内容
     * @param imageUrl2   第二张图片的地址
     * @param content2    第二张图片的内容
     * @return {@link FaceVerify}
     */
    public FaceVerify verify(int type, String imageUrl1, String content1, String imageUrl2, String content2) {
        // The rule from getAttribute applies per image: each of the four keys is sent only when
        // its string is non-empty, and the _1 or _2 suffix ties a URL or content to the first or
        // second image.
        JSONObject jsonParams = new JSONObject();
        jsonParams.put("type", type);
        if (!TextUtils.isEmpty(imageUrl1)) {
            jsonParams.put("image_url_1", imageUrl1);
        }
        if (!TextUtils.isEmpty(content1)) {
            jsonParams.put("content_1", content1);
        }
        if (!TextUtils.isEmpty(imageUrl2)) {
            jsonParams.put("image_url_2", imageUrl2);
        }
        if (!TextUtils.isEmpty(content2)) {
            jsonParams.put("content_2", content2);
        }
        String resultJson = NetHelper.post(buildUrl(this, "verify"), jsonParams.toJSONString());
        return FaceResultParser.parseFaceVerify(resultJson);
    }
}
