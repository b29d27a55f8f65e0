package com.quateza.bean;

import java.util.List;

/**
 * An order with its key/value rows.
 */
public class OrderListBean {

    private String no;
    private String status;
    private String money;
    private String logo;
    private String bankName;
    private String bankCard;
    private List<KeyVal> array_data;

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCard() {
        return bankCard;
    }

    public void setBankCard(String bankCard) {
        this.bankCard = bankCard;
    }

    public List<KeyVal> getArray_data() {
        return array_data;
    }

    public void setArray_data(List<KeyVal> array_data) {
        this.array_data = array_data;
    }
}
