package com.lanlador.paysdk.framework.beans;

/**
 * 服务时限
 */
public class ServiceTime extends General {
    private String serviceTime;

    public String getServiceTime() { return serviceTime; }
    public void setServiceTime(String serviceTime) { this.serviceTime = serviceTime; }
}
