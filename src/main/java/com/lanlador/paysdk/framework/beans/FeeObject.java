package com.lanlador.paysdk.framework.beans;

/**
 * 手续费
 */
public class FeeObject extends General {
    private String fee;

    public String getFee() { return fee; }
    public void setFee(String fee) { this.fee = fee; }
}
