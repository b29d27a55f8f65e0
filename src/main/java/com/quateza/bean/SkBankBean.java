package com.quateza.bean;

/**
 * A card to collect to.
 */
public class SkBankBean {

    private String bankName;
    private String card;
    private String end;
    private String endCard;
    private boolean check;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getEndCard() {
        return endCard;
    }

    public void setEndCard(String endCard) {
        this.endCard = endCard;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
