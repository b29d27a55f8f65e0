package com.lanlador.paysdk.framework.beans;

/**
 * 银行信息
 */
public class Bank extends General {
    private String bankCode;
    private String bankName;

    public String getBankCode() { return bankCode; }
    public void setBankCode(String bankCode) { this.bankCode = bankCode; }
    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
}
