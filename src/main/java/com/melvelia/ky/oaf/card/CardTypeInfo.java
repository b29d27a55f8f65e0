package com.melvelia.ky.oaf.card;

import java.io.Serializable;

/**
 * 检卡结果：0x01 磁条卡，0x02 IC 卡，0x04 非接卡，0x80 无卡，0xfe 卡被保护，0xff 错误
 */
public class CardTypeInfo implements Serializable {
    private byte[] data;
    private int cardType;

    public CardTypeInfo(byte[] data) {
        this.data = data;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType & 0xff;
    }

    public int getCardType() {
        return cardType;
    }

    public byte[] getData() {
        return data;
    }
}
