/*
 * Holds process-wide API settings in static fields: a fixed base URL, the access key id and
 * secret, a debug flag and an initialized flag. init sets them all at once; NetHelper reads the
 * keys to sign each request, while BaseApi.checkInit and StatApi read the two flags.
 */
package com.lanlador.framework.aliyun.core;

/**
 * Api基本参数配置
 *
 */
public class AliyunConfig {

    // Api基础路径，当前所有api都在此地址下
    private static String baseUrl = "https://dtplus-cn-shanghai.data.aliyuncs.com";

    // 在阿里云注册的appKey
    private static String accessKeyId;

    // 秘钥
    private static String accessKeySecret;

    // 是否为Debug状态
    private static boolean debug;

    // 是否已初始化
    private static boolean initialized;

    /**
     * 初始化Api配置
     */
    public static void init(String accessKeyId,
                            String accessKeySecret,
                            boolean debug) {
        AliyunConfig.accessKeyId = accessKeyId;
        AliyunConfig.accessKeySecret = accessKeySecret;
        AliyunConfig.debug = debug;
        // Set last and never cleared, so checkInit passes after any single init call, even one
        // given null keys.
        AliyunConfig.initialized = true;
    }

    public static void setDebug(boolean debug) {
        AliyunConfig.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static String getAccessKeyId() {
        return accessKeyId;
    }

    public static String getAccessKeySecret() {
        return accessKeySecret;
    }
}
