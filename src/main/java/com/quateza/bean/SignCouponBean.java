package com.quateza.bean;

/**
 * A sign-in reward.
 */
public class SignCouponBean {

    private String title;
    private String time;
    private String couponAmount;
    private String scoresAmount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(String couponAmount) {
        this.couponAmount = couponAmount;
    }

    public String getScoresAmount() {
        return scoresAmount;
    }

    public void setScoresAmount(String scoresAmount) {
        this.scoresAmount = scoresAmount;
    }
}
