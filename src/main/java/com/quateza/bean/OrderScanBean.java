package com.quateza.bean;

import java.util.List;

/**
 * A QR pay order and its state.
 */
public class OrderScanBean {

    private String orderNo;
    private String qrCode;
    private String payStatus;
    private String msg;
    private List<String> payIcon;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<String> getPayIcon() {
        return payIcon;
    }

    public void setPayIcon(List<String> payIcon) {
        this.payIcon = payIcon;
    }
}
