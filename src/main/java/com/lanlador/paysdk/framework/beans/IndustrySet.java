package com.lanlador.paysdk.framework.beans;

/**
 * 行业列表
 */
public class IndustrySet extends General {
    private java.util.List<MerchantIndustry> industrys;

    public java.util.List<MerchantIndustry> getIndustrys() { return industrys; }
    public void setIndustrys(java.util.List<MerchantIndustry> industrys) { this.industrys = industrys; }
}
