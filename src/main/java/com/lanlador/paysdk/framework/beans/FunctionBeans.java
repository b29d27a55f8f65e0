package com.lanlador.paysdk.framework.beans;

/**
 * 业务功能状态
 */
public class FunctionBeans extends General {
    private String status;
    private String biz_code;

    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getBiz_code() { return biz_code; }
    public void setBiz_code(String biz_code) { this.biz_code = biz_code; }
}
