package com.lanlador.paysdk.framework.beans;

/**
 * 城市列表
 */
public class Citys extends General {

}
