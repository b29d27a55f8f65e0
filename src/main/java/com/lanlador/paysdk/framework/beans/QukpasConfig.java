package com.lanlador.paysdk.framework.beans;

/**
 * 闪付配置
 */
public class QukpasConfig extends General {
    private boolean allowNoTermUseNfc;

    public boolean getAllowNoTermUseNfc() { return allowNoTermUseNfc; }
    public void setAllowNoTermUseNfc(boolean allowNoTermUseNfc) { this.allowNoTermUseNfc = allowNoTermUseNfc; }
}
