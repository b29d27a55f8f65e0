package com.quateza.bean;

import java.io.Serializable;

/**
 * The user's scan-pay state; passed on as extra "userScanTypeBean".
 */
public class UserScanTypeBean implements Serializable {

    private int type;
    private int status;
    private int scanPayDefault;
    private String scanShow;
    private String photoShow;
    private RegisterBean register;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getScanPayDefault() {
        return scanPayDefault;
    }

    public void setScanPayDefault(int scanPayDefault) {
        this.scanPayDefault = scanPayDefault;
    }

    public String getScanShow() {
        return scanShow;
    }

    public void setScanShow(String scanShow) {
        this.scanShow = scanShow;
    }

    public String getPhotoShow() {
        return photoShow;
    }

    public void setPhotoShow(String photoShow) {
        this.photoShow = photoShow;
    }

    public RegisterBean getRegister() {
        return register;
    }

    public void setRegister(RegisterBean register) {
        this.register = register;
    }

    public static class RegisterBean implements Serializable {

        private String idNoStartDate;
        private String idNoEndDate;
        private String card;
        private String msg;

        public String getIdNoStartDate() {
            return idNoStartDate;
        }

        public void setIdNoStartDate(String idNoStartDate) {
            this.idNoStartDate = idNoStartDate;
        }

        public String getIdNoEndDate() {
            return idNoEndDate;
        }

        public void setIdNoEndDate(String idNoEndDate) {
            this.idNoEndDate = idNoEndDate;
        }

        public String getCard() {
            return card;
        }

        public void setCard(String card) {
            this.card = card;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
