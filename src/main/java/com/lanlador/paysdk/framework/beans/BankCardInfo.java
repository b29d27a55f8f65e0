package com.lanlador.paysdk.framework.beans;

import java.io.Serializable;

/**
 * 刷卡得到的银行卡信息(上送网关)
 */
public class BankCardInfo implements Serializable {
    public enum CardType {
        UnKown, Mcr, Ic
    }

    private String maskedPAN;
    private String encWorkingKey;
    private String track2Length;
    private String track3Length;
    private String encTrack2;
    private String encTrack3;
    private String expiryDate;
    private String encPin;
    private CardType cardtype;
    private String ksn;
    private String memo;
    private String a14;
    private String a23;
    private String a55;
    private String opeType;

    public String getMaskedPAN() { return maskedPAN; }
    public void setMaskedPAN(String maskedPAN) { this.maskedPAN = maskedPAN; }
    public String getEncWorkingKey() { return encWorkingKey; }
    public void setEncWorkingKey(String encWorkingKey) { this.encWorkingKey = encWorkingKey; }
    public String getTrack2Length() { return track2Length; }
    public void setTrack2Length(String track2Length) { this.track2Length = track2Length; }
    public String getTrack3Length() { return track3Length; }
    public void setTrack3Length(String track3Length) { this.track3Length = track3Length; }
    public String getEncTrack2() { return encTrack2; }
    public void setEncTrack2(String encTrack2) { this.encTrack2 = encTrack2; }
    public String getEncTrack3() { return encTrack3; }
    public void setEncTrack3(String encTrack3) { this.encTrack3 = encTrack3; }
    public String getExpiryDate() { return expiryDate; }
    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
    public String getEncPin() { return encPin; }
    public void setEncPin(String encPin) { this.encPin = encPin; }
    public CardType getCardtype() { return cardtype; }
    public void setCardtype(CardType cardtype) { this.cardtype = cardtype; }
    public String getKsn() { return ksn; }
    public void setKsn(String ksn) { this.ksn = ksn; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
    public String getA14() { return a14; }
    public void setA14(String a14) { this.a14 = a14; }
    public String getA23() { return a23; }
    public void setA23(String a23) { this.a23 = a23; }
    public String getA55() { return a55; }
    public void setA55(String a55) { this.a55 = a55; }
    public String getOpeType() { return opeType; }
    public void setOpeType(String opeType) { this.opeType = opeType; }
}
