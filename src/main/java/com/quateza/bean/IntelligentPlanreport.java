package com.quateza.bean;

/**
 * A slice of the plan report; color and angles are set by the screen for the pie.
 */
public class IntelligentPlanreport {

    private String logo;
    private String name;
    private String number;
    private String money;
    private float numberPer;
    private float moneyPer;
    private float angles;
    private int color;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public float getNumberPer() {
        return numberPer;
    }

    public void setNumberPer(float numberPer) {
        this.numberPer = numberPer;
    }

    public float getMoneyPer() {
        return moneyPer;
    }

    public void setMoneyPer(float moneyPer) {
        this.moneyPer = moneyPer;
    }

    public float getAngles() {
        return angles;
    }

    public void setAngles(float angles) {
        this.angles = angles;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
