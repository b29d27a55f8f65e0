package com.lanlador.paysdk.framework.beans;

/**
 * 设备签到结果(单密钥)
 */
public class DevSignResult extends General {
    private String tpk;

    public String getTpk() { return tpk; }
    public void setTpk(String tpk) { this.tpk = tpk; }
}
