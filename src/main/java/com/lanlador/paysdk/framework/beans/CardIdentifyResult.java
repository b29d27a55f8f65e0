package com.lanlador.paysdk.framework.beans;

/**
 * 银行卡认证查询结果
 */
public class CardIdentifyResult extends General {
    private int verifyType;
    private int status;
    private int sgsiCode;
    private String memo;
    private String certNo;

    public int getVerifyType() { return verifyType; }
    public void setVerifyType(int verifyType) { this.verifyType = verifyType; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getSgsiCode() { return sgsiCode; }
    public void setSgsiCode(int sgsiCode) { this.sgsiCode = sgsiCode; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
    public String getCertNo() { return certNo; }
    public void setCertNo(String certNo) { this.certNo = certNo; }
}
