package com.lanlador.paysdk.framework.beans;

/**
 * 已认证银行卡
 */
public class CardIdentifyInfo implements java.io.Serializable {
    private String bankCode;
    private String cardType;
    private String bankName;
    private String status;
    private String bank_url;
    private String memo;

    public String getBankCode() { return bankCode; }
    public void setBankCode(String bankCode) { this.bankCode = bankCode; }
    public String getCardType() { return cardType; }
    public void setCardType(String cardType) { this.cardType = cardType; }
    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getBank_url() { return bank_url; }
    public void setBank_url(String bank_url) { this.bank_url = bank_url; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
}
