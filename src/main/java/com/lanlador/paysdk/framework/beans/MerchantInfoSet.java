package com.lanlador.paysdk.framework.beans;

/**
 * 商户列表
 */
public class MerchantInfoSet extends General {
    private java.util.List<MerchantInfo> merchants;

    public java.util.List<MerchantInfo> getMerchants() { return merchants; }
    public void setMerchants(java.util.List<MerchantInfo> merchants) { this.merchants = merchants; }
}
