package com.quateza.bean;

/**
 * Every field starts as "0" rather than null, so an unset limit parses to zero. The fields are
 * package-private, so classes in com.quateza.bean can change them without the setters. The setters
 * accept null.
 */
public class PayLimit {
    //刷卡用 最大利率
    String maxRate="0";
    //刷卡用 判断值
    String judgeAmount="0";
    //刷卡用 最小值
    String minAmount="0";

    public String getMaxRate() {
        return maxRate;
    }

    public void setMaxRate(String maxRate) {
        this.maxRate = maxRate;
    }

    public String getJudgeAmount() {
        return judgeAmount;
    }

    public void setJudgeAmount(String judgeAmount) {
        this.judgeAmount = judgeAmount;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public String getCouponBalance() {
        return couponBalance;
    }

    public void setCouponBalance(String couponBalance) {
        this.couponBalance = couponBalance;
    }

    public String getCouponRate() {
        return couponRate;
    }

    public void setCouponRate(String couponRate) {
        this.couponRate = couponRate;
    }

    public String getPayRate() {
        return payRate;
    }

    public void setPayRate(String payRate) {
        this.payRate = payRate;
    }

    public String getPayFix() {
        return payFix;
    }

    public void setPayFix(String payFix) {
        this.payFix = payFix;
    }

    /**
     * 刷卡用 券余额
     */
    String couponBalance="0";

    String couponRate="0";

    String payRate="0";

    String payFix="0";
}
