package com.lanlador.paysdk.framework.beans;

import java.io.Serializable;

/**
 * 城市(商户所在地)
 */
public class MerchantArea implements Serializable, FilterBean {
    private String areaId;
    private String areaPY;
    private String areaName;
    private String areaMercCount;

    public String getAreaId() { return areaId; }
    public void setAreaId(String areaId) { this.areaId = areaId; }
    public String getAreaPY() { return areaPY; }
    public void setAreaPY(String areaPY) { this.areaPY = areaPY; }
    public String getAreaName() { return areaName; }
    public void setAreaName(String areaName) { this.areaName = areaName; }
    public String getAreaMercCount() { return areaMercCount; }
    public void setAreaMercCount(String areaMercCount) { this.areaMercCount = areaMercCount; }

    @Override
    public String getFilterName() { return areaName; }
}
