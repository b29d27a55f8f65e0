/*
 * Turns response JSON into beans with fastjson and sets each face bean's success flag from its
 * errno field.
 */
package com.lanlador.framework.aliyun.servies.ai.face;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanlador.framework.aliyun.servies.ai.face.beans.FaceAttribute;
import com.lanlador.framework.aliyun.servies.ai.face.beans.FaceVerify;
import com.lanlador.framework.aliyun.servies.ai.face.beans.RetBean;

public class FaceResultParser {

    /**
     * Success is true only when errno is exactly the string "0"; a null errno or any other text,
     * even "00", gives false.
     */
    private static void applyResultCode(RetBean bean) {
        if ("0".equals(bean.getErrno())) {
            bean.setSuccess(true);
        } else {
            bean.setSuccess(false);
        }
    }

    /**
     * Unlike the two parsers below, this one leaves the success flag as parsed and does not
     * substitute a bean when parsing yields null.
     */
    public static RetBean parseRetBean(String jsonStr) {
        return JSON.parseObject(jsonStr, RetBean.class);
    }

    public static FaceAttribute parseFaceAttribute(String jsonStr) {
        FaceAttribute faceAttribute = JSONObject.parseObject(jsonStr, FaceAttribute.class);
        // When parsing yields null, a fresh bean marked by noData is used, so callers always get
        // an object and the flag is still applied.
        if (faceAttribute == null) {
            faceAttribute = new FaceAttribute();
            faceAttribute.noData();
        }
        applyResultCode(faceAttribute);
        return faceAttribute;
    }

    public static FaceVerify parseFaceVerify(String jsonStr) {
        // Uses the same null fallback and errno rule as parseFaceAttribute.
        FaceVerify faceVerify = JSONObject.parseObject(jsonStr, FaceVerify.class);
        if (faceVerify == null) {
            faceVerify = new FaceVerify();
            faceVerify.noData();
        }
        applyResultCode(faceVerify);
        return faceVerify;
    }
}
