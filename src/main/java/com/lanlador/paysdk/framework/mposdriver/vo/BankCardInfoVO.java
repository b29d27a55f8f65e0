package com.lanlador.paysdk.framework.mposdriver.vo;

/**
 * 设备读到的卡信息
 */
public class BankCardInfoVO extends CommonVO {
    public enum CardType {
        UnKnow, Mcr, Ic
    }

    /** 读卡方式, code 随交易上送 */
    public enum OpeMode {
        Mcr("0"), Ic("1"), Nfc("2");

        public String code;

        OpeMode(String code) {
            this.code = code;
        }
    }

    private String maskedPAN;
    private String encWorkingKey;
    private String track2Length;
    private String track3Length;
    private String encTrack2;
    private String encTrack3;
    private String expiryDate;
    private String encPin;
    private String ksn;
    private String a14;
    private String a23;
    private String a55;
    private CardType cardType = CardType.UnKnow;
    private OpeMode opeMode = OpeMode.Mcr;

    public static BankCardInfoVO obtainFailed(String msg) {
        BankCardInfoVO vo = new BankCardInfoVO();
        vo.msg = msg;
        return vo;
    }

    /** 设备读卡结果 */
    public static BankCardInfoVO obtain(String ksn, CardType cardType, OpeMode opeMode, String maskedPAN, String encWorkingKey,
                                        String track2Length, String encTrack2, String track3Length, String encTrack3,
                                        String expiryDate, String encPin, String cardSeqNo, String icData) {
        BankCardInfoVO vo = new BankCardInfoVO();
        vo.success = true;
        vo.ksn = ksn;
        vo.cardType = cardType;
        vo.opeMode = opeMode;
        vo.maskedPAN = maskedPAN;
        vo.encWorkingKey = encWorkingKey;
        vo.track2Length = track2Length;
        vo.encTrack2 = encTrack2;
        vo.track3Length = track3Length;
        vo.encTrack3 = encTrack3;
        vo.expiryDate = expiryDate;
        vo.a14 = expiryDate;
        vo.encPin = encPin;
        vo.a23 = cardSeqNo;
        vo.a55 = icData;
        return vo;
    }

    /** 手机NFC读到的IC卡 */
    public static BankCardInfoVO obtainIcMobileNfc(String termId, String cardNo, String encWorkingKey, String track2Length,
                                                   String encTrack2, String expiryDate, String cardSeqNo, String icData,
                                                   String encPin) {
        return obtain(termId, CardType.Ic, OpeMode.Nfc, cardNo, encWorkingKey, track2Length, encTrack2, null, null,
                expiryDate, encPin, cardSeqNo, icData);
    }

    public String getMaskedPAN() { return maskedPAN; }
    public void setMaskedPAN(String maskedPAN) { this.maskedPAN = maskedPAN; }
    public String getEncWorkingKey() { return encWorkingKey; }
    public String getTrack2Length() { return track2Length; }
    public String getTrack3Length() { return track3Length; }
    public String getEncTrack2() { return encTrack2; }
    public String getEncTrack3() { return encTrack3; }
    public String getExpiryDate() { return expiryDate; }
    public String getEncPin() { return encPin; }
    public void setEncPin(String encPin) { this.encPin = encPin; }
    public String getKsn() { return ksn; }
    public String getA14() { return a14; }
    public String getA23() { return a23; }
    public String getA55() { return a55; }
    public CardType getCardType() { return cardType; }
    public OpeMode getOpeMode() { return opeMode; }
}
