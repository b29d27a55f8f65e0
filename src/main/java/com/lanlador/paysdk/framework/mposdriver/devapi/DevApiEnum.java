package com.lanlador.paysdk.framework.mposdriver.devapi;

/**
 * 设备接口枚举
 */
public class DevApiEnum {
    /** 卡信息预处理(网关解密卡号) */
    public enum TYPE_PREPROCESS_CARDINFO {
        BBPOS64, BBPOS64MAC
    }

    /** 签到方式 */
    public enum TYPE_SIGNTPK {
        SINGLE, DOUBLE
    }

    /** 读卡方式 */
    public enum TYPE_OPEMODE {
        NFC, SAC
    }
}
