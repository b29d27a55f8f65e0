package com.lanlador.paysdk.framework.beans;

/**
 * 商户
 */
public class MerchantInfo implements java.io.Serializable {
    private String merchantId;
    private String merchantName;

    public String getMerchantId() { return merchantId; }
    public void setMerchantId(String merchantId) { this.merchantId = merchantId; }
    public String getMerchantName() { return merchantName; }
    public void setMerchantName(String merchantName) { this.merchantName = merchantName; }
}
