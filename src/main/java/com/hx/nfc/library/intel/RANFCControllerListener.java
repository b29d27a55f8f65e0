package com.hx.nfc.library.intel;

import java.util.Map;

/**
 * NFC 读卡结果监听
 */
public interface RANFCControllerListener {
    /**
     * 检测到卡片
     */
    void onDectedCard();

    /**
     * 读卡完成
     */
    void onReturnCardInfo(Map<String, String> cardInfo);

    void onError(int errorCode);

    void onCancelCard();
}
