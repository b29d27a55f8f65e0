package com.quateza.bean;

/**
 * A points record.
 */
public class ScoreBean {

    private String title;
    private String time;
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

    public String getScoresAmount() {
        return scoresAmount;
    }

    public void setScoresAmount(String scoresAmount) {
        this.scoresAmount = scoresAmount;
    }
}
