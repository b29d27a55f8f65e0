package com.quateza.bean;

/**
 * The result of a receipt.
 */
public class ReceiveSuccessBean {

    private String is_success;
    private String error_msg;

    public String getIs_success() {
        return is_success;
    }

    public void setIs_success(String is_success) {
        this.is_success = is_success;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }
}
