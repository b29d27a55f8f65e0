package com.quateza.bean;

/**
 * A device offer on the buy-device page; dailishangBean is the agent shown in the popup.
 */
public class BuyPosBean {

    private int id;
    private String name;
    private String img;
    private String bgImg;
    private String info;
    private String contactPhone;
    private DailishangBean dailishangBean;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public DailishangBean getDailishangBean() {
        return dailishangBean;
    }

    public void setDailishangBean(DailishangBean dailishangBean) {
        this.dailishangBean = dailishangBean;
    }

    /**
     * The agent's contact.
     */
    public static class DailishangBean {

        private String name;
        private String phone;
        private String wechat;
        private String address;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getWechat() {
            return wechat;
        }

        public void setWechat(String wechat) {
            this.wechat = wechat;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
