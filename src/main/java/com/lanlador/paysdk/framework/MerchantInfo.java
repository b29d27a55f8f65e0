package com.lanlador.paysdk.framework;

import java.io.Serializable;

/**
 * 商户信息(接入方传入)
 */
public class MerchantInfo implements Serializable {
    private String merchantId;
    private String merchantName;

    public String getMerchantId() { return merchantId; }
    public void setMerchantId(String merchantId) { this.merchantId = merchantId; }
    public String getMerchantName() { return merchantName; }
    public void setMerchantName(String merchantName) { this.merchantName = merchantName; }
}
