package com.lanlador.paysdk.framework.beans;

/**
 * 银行卡更新结果
 */
public class CardResult extends General {

}
