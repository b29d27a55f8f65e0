package com.lanlador.paysdk.framework.beans;

/**
 * 银行卡
 */
public class BankCard extends General {
    private String cardNumber;
    private String cardholder;
    private String cardname;

    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public String getCardholder() { return cardholder; }
    public void setCardholder(String cardholder) { this.cardholder = cardholder; }
    public String getCardname() { return cardname; }
    public void setCardname(String cardname) { this.cardname = cardname; }
}
