package com.lanlador.paysdk.framework.beans;

/**
 * 商户行业列表
 */
public class MerchantIndustrySet extends General {
    private java.util.List<MerchantIndustry> industrys;

    public java.util.List<MerchantIndustry> getIndustrys() { return industrys; }
    public void setIndustrys(java.util.List<MerchantIndustry> industrys) { this.industrys = industrys; }
}
