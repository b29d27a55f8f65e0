package com.lanlador.paysdk.framework.beans;

/**
 * 下单结果
 */
public class OrderResult extends General {
    private String trade_no;

    public String getTrade_no() { return trade_no; }
    public void setTrade_no(String trade_no) { this.trade_no = trade_no; }
}
