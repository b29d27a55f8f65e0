package com.lanlador.paysdk.framework.beans;

/**
 * 支行列表
 */
public class BranchsResult extends General {

}
