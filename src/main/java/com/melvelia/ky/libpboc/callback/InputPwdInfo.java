/*
 * Carries what a PIN prompt needs: the amount as text, how many PIN tries remain, and which of the
 * three PIN kinds defined here applies (online 0, offline 1, magnetic stripe 2). The setters fill
 * it one field at a time, and none of them checks the values.
 */
package com.melvelia.ky.libpboc.callback;

/**
 * 输入参数：amount,pinTryCount,iccEncryptWay
 * amount  交易金额。
 * pinTryCount 为PIN还剩余输入的次数。
 * iccEncryptWay 以何种方式进行加密处理
 */
public class InputPwdInfo {

    /**
     * 联机密码
     */
    public static final int SDK_PED_IC_ONLINE_PIN = 0;
    /**
     * 脱机密码
     */
    public static final int SDK_PED_IC_OFFLINE_PIN = 1;
    /**
     * 磁道密码
     */
    public static final int SDK_PED_MAG_PIN = 2;

    /**
     * Kept as a string, so its format is whatever the caller set; it is null until setAmount is
     * called.
     */
    private String amount;
    private int pinTryCount;
    /**
     * Holds one of the SDK_PED_* kinds, though any int is accepted and stored as given.
     */
    private int iccEncryptWay;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setPinTryCount(int pinTryCount) {
        this.pinTryCount = pinTryCount;
    }

    public void setIccEncryptWay(int iccEncryptWay) {
        this.iccEncryptWay = iccEncryptWay;
    }


    public String getAmount() {
        return amount;
    }

    public int getPinTryCount() {
        return pinTryCount;
    }

    public int getIccEncryptWay() {
        return iccEncryptWay;
    }
}
