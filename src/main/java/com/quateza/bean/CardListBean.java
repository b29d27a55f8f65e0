package com.quateza.bean;

import java.io.Serializable;

/**
 * A bound bank card (type "1" credit); passed on as extra cardBean.
 */
public class CardListBean implements Serializable {

    private int id;
    private String type;
    private String bankName;
    private String uname;
    private String logo;
    private String unionpay_logo;
    private String showCard;
    private String cardMess;
    private String endCard;
    private String date;
    private String open;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUnionpay_logo() {
        return unionpay_logo;
    }

    public void setUnionpay_logo(String unionpay_logo) {
        this.unionpay_logo = unionpay_logo;
    }

    public String getShowCard() {
        return showCard;
    }

    public void setShowCard(String showCard) {
        this.showCard = showCard;
    }

    public String getCardMess() {
        return cardMess;
    }

    public void setCardMess(String cardMess) {
        this.cardMess = cardMess;
    }

    public String getEndCard() {
        return endCard;
    }

    public void setEndCard(String endCard) {
        this.endCard = endCard;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }
}
