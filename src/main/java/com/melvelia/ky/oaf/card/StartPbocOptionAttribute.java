package com.melvelia.ky.oaf.card;

/**
 * PBOC 流程参数：卡类型、是否强制联机、交易数据 TLV (不超过 506 字节)
 */
public class StartPbocOptionAttribute {
    private int cardType;
    private int compulsoryOnlineId;
    private byte[] tlv;

    public StartPbocOptionAttribute(int cardType, int compulsoryOnlineId, byte[] tlv) {
        this.cardType = cardType;
        this.compulsoryOnlineId = compulsoryOnlineId;
        this.tlv = tlv;
    }

    public int getCardType() {
        return cardType;
    }

    public int getCompulsoryOnlineId() {
        return compulsoryOnlineId;
    }

    public byte[] getTlv() {
        return tlv;
    }
}
