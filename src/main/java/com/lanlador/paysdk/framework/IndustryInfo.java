package com.lanlador.paysdk.framework;

import java.io.Serializable;

/**
 * 行业信息
 */
public class IndustryInfo implements Serializable {
    private String industryCode;
    private String industryName;
    private String bizCode;

    public String getIndustryCode() { return industryCode; }
    public void setIndustryCode(String industryCode) { this.industryCode = industryCode; }
    public String getIndustryName() { return industryName; }
    public void setIndustryName(String industryName) { this.industryName = industryName; }
    public String getBizCode() { return bizCode; }
    public void setBizCode(String bizCode) { this.bizCode = bizCode; }
}
