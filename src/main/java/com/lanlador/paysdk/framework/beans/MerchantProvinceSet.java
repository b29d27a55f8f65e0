package com.lanlador.paysdk.framework.beans;

/**
 * 商户城市列表
 */
public class MerchantProvinceSet extends General {
    private java.util.List<MerchantArea> areas;

    public java.util.List<MerchantArea> getAreas() { return areas; }
    public void setAreas(java.util.List<MerchantArea> areas) { this.areas = areas; }
}
