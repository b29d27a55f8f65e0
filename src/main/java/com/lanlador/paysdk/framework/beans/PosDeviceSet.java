package com.lanlador.paysdk.framework.beans;

/**
 * 终端列表
 */
public class PosDeviceSet extends General {
    private java.util.List<PosDevice> devices;

    public java.util.List<PosDevice> getDevices() { return devices; }
    public void setDevices(java.util.List<PosDevice> devices) { this.devices = devices; }
}
