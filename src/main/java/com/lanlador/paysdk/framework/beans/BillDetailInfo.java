package com.lanlador.paysdk.framework.beans;

/**
 * 签购单信息
 */
public class BillDetailInfo extends General {
    private String orderNo;
    private String amount;
    private String cardNo;
    private String merchantName;
    private String termId;
    private String payTime;
    private String signImg;

    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getCardNo() { return cardNo; }
    public void setCardNo(String cardNo) { this.cardNo = cardNo; }
    public String getMerchantName() { return merchantName; }
    public void setMerchantName(String merchantName) { this.merchantName = merchantName; }
    public String getTermId() { return termId; }
    public void setTermId(String termId) { this.termId = termId; }
    public String getPayTime() { return payTime; }
    public void setPayTime(String payTime) { this.payTime = payTime; }
    public String getSignImg() { return signImg; }
    public void setSignImg(String signImg) { this.signImg = signImg; }
}
