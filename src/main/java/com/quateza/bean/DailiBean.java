/*
 * Plain holder for five contact values (name, phone, WeChat, email, address), each a String with a
 * getter and setter and null until set. Unlike CompanyBean and FeilvBean it does not implement
 * Serializable, so default Java serialization of it fails.
 */
package com.quateza.bean;

public class DailiBean {

    private String dai_name;
    private String dai_phone;
    private String dai_wechat;
    private String dai_email;
    private String dai_address;

    public String getDai_name() {
        return dai_name;
    }

    public void setDai_name(String dai_name) {
        this.dai_name = dai_name;
    }

    public String getDai_phone() {
        return dai_phone;
    }

    public void setDai_phone(String dai_phone) {
        this.dai_phone = dai_phone;
    }

    public String getDai_wechat() {
        return dai_wechat;
    }

    public void setDai_wechat(String dai_wechat) {
        this.dai_wechat = dai_wechat;
    }

    public String getDai_email() {
        return dai_email;
    }

    public void setDai_email(String dai_email) {
        this.dai_email = dai_email;
    }

    public String getDai_address() {
        return dai_address;
    }

    public void setDai_address(String dai_address) {
        this.dai_address = dai_address;
    }
}
