package com.quateza.bean;

/**
 * An opening bank (name, bank).
 */
public class KaihuBankListBean {

    private String name;
    private String bank;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }
}
