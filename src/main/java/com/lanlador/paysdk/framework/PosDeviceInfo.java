package com.lanlador.paysdk.framework;

/**
 * 当前绑定的pos设备信息
 */
public class PosDeviceInfo {
    private String termId;
    private String posId;

    public String getTermId() { return termId; }
    public void setTermId(String termId) { this.termId = termId; }
    public String getPosId() { return posId; }
    public void setPosId(String posId) { this.posId = posId; }
}
