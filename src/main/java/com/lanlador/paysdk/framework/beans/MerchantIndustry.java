package com.lanlador.paysdk.framework.beans;

/**
 * 行业
 */
public class MerchantIndustry implements java.io.Serializable {
    private String industryId;
    private String industryName;
    private String imgDesc;
    private String priority;

    public String getIndustryId() { return industryId; }
    public void setIndustryId(String industryId) { this.industryId = industryId; }
    public String getIndustryName() { return industryName; }
    public void setIndustryName(String industryName) { this.industryName = industryName; }
    public String getImgDesc() { return imgDesc; }
    public void setImgDesc(String imgDesc) { this.imgDesc = imgDesc; }
    public String getPriority() { return priority; }
    public void setPriority(String priority) { this.priority = priority; }
}
