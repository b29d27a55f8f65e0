package com.quateza.fp.model;

/**
 * 人脸识别云平台的 AccessToken.
 */
public class AccessToken {

    private String accessToken;
    private int expiresIn;
    private long createTime;
    private String json;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /** 是否已过期 (expiresIn 秒) */
    public boolean hasExpired() {
        return System.currentTimeMillis() > createTime + expiresIn * 1000L;
    }
}
