package com.lanlador.paysdk.framework.beans;

/**
 * 已认证银行卡列表
 */
public class IdentifyCardResult extends General {
    private java.util.List<CardIdentifyInfo> cardInfoList;

    public java.util.List<CardIdentifyInfo> getCardInfoList() { return cardInfoList; }
    public void setCardInfoList(java.util.List<CardIdentifyInfo> cardInfoList) { this.cardInfoList = cardInfoList; }
}
