package com.lanlador.paysdk.framework.beans;

/**
 * 设备签到结果(双密钥)
 */
public class DevSignDoubleKeyResult extends General {
    private String pinkey;
    private String trackkey;

    public String getPinkey() { return pinkey; }
    public void setPinkey(String pinkey) { this.pinkey = pinkey; }
    public String getTrackkey() { return trackkey; }
    public void setTrackkey(String trackkey) { this.trackkey = trackkey; }
}
