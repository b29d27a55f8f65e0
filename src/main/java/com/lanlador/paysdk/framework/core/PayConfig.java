package com.lanlador.paysdk.framework.core;

/**
 * 刷卡参数: 到账类型与刷卡用途
 */
public class PayConfig {
    public static BillType billType;
    public static String billTypeStr;

    public enum BillType {
        TYPE_NONE(""), TYPE_GETFUND_JISU("3023"), TYPE_GETFUND_PUTONG("3022");

        private final String name;

        BillType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum PayType {
        TYPE_PAY_NONE, TYPE_PAY_VAILDMCR, TYPE_QUERY_BALANCE, TYPE_GET_CARDNUMBER
    }
}
