package com.lanlador.paysdk.framework.beans;

/**
 * 交易模型
 */
public class FeeInfo extends General {

}
