/*
 * Passes a card number and an optional card sequence number into risk management, and both are
 * fixed at construction.
 */
package com.melvelia.ky.libpboc.callback;

/**
 * 输入参数：交易卡号和卡序号。
 */
public class TRiskManageInfo {

    private String cardNo;

    private String cardSn;

    public TRiskManageInfo(String cardNo, String cardSn) {
        this.cardNo = cardNo;
        this.cardSn = cardSn;
    }

    /**
     * Without a sequence number, cardSn is null.
     */
    public TRiskManageInfo(String cardNo) {
        this(cardNo, null);
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardSn() {
        return cardSn;
    }
}
