/*
 * Holds a backImg reference and an ewm reference with their values ewmH, ewmW, ewmX, ewmY,
 * backImgX and backImgY, all as Strings with plain getters and setters. Nothing here parses or
 * checks those values, so callers convert them before using them as numbers.
 */
package com.quateza.bean;

public class CodeImgBean {

    private String backImg;
    private String ewm;
    /**
     * Each of these Strings is null until set, so a caller converting them must handle both a
     * missing value and one that is not numeric.
     */
    private String ewmH;
    private String ewmW;
    private String ewmX;
    private String ewmY;
    private String backImgX;
    private String backImgY;

    public String getBackImg() {
        return backImg;
    }

    public void setBackImg(String backImg) {
        this.backImg = backImg;
    }

    public String getEwm() {
        return ewm;
    }

    public void setEwm(String ewm) {
        this.ewm = ewm;
    }

    public String getEwmH() {
        return ewmH;
    }

    public void setEwmH(String ewmH) {
        this.ewmH = ewmH;
    }

    public String getEwmW() {
        return ewmW;
    }

    public void setEwmW(String ewmW) {
        this.ewmW = ewmW;
    }

    public String getEwmX() {
        return ewmX;
    }

    public void setEwmX(String ewmX) {
        this.ewmX = ewmX;
    }

    public String getEwmY() {
        return ewmY;
    }

    public void setEwmY(String ewmY) {
        this.ewmY = ewmY;
    }

    public String getBackImgX() {
        return backImgX;
    }

    public void setBackImgX(String backImgX) {
        this.backImgX = backImgX;
    }

    public String getBackImgY() {
        return backImgY;
    }

    public void setBackImgY(String backImgY) {
        this.backImgY = backImgY;
    }
}
