package com.lanlador.paysdk.framework.beans;

/**
 * 终端(pos设备)
 */
public class PosDevice extends General {
    private String termId;
    private String posId;
    private String termMac;
    private int devType;

    public String getTermId() { return termId; }
    public void setTermId(String termId) { this.termId = termId; }
    public String getPosId() { return posId; }
    public void setPosId(String posId) { this.posId = posId; }
    public String getTermMac() { return termMac; }
    public void setTermMac(String termMac) { this.termMac = termMac; }
    public int getDevType() { return devType; }
    public void setDevType(int devType) { this.devType = devType; }
}
