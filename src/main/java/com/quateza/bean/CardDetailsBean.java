package com.quateza.bean;

/**
 * A row of a card's details page; jumpType tells the action (4 SMS reminder, 5 remote reminder...).
 */
public class CardDetailsBean {

    private String name;
    private String message;
    private String icon;
    private String jump;
    private String url;
    private String phone;
    private String sendPhone1;
    private String sendPhone2;
    private String sendPhone3;
    private String content1;
    private String content2;
    private String content3;
    private int jumpType;
    private int open;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getJump() {
        return jump;
    }

    public void setJump(String jump) {
        this.jump = jump;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSendPhone1() {
        return sendPhone1;
    }

    public void setSendPhone1(String sendPhone1) {
        this.sendPhone1 = sendPhone1;
    }

    public String getSendPhone2() {
        return sendPhone2;
    }

    public void setSendPhone2(String sendPhone2) {
        this.sendPhone2 = sendPhone2;
    }

    public String getSendPhone3() {
        return sendPhone3;
    }

    public void setSendPhone3(String sendPhone3) {
        this.sendPhone3 = sendPhone3;
    }

    public String getContent1() {
        return content1;
    }

    public void setContent1(String content1) {
        this.content1 = content1;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public String getContent3() {
        return content3;
    }

    public void setContent3(String content3) {
        this.content3 = content3;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }
}
