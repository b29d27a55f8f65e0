package com.lanlador.paysdk.framework.beans;

/**
 * 业务功能状态集合
 */
public class FunctionContent extends General {
    private java.util.Map<String, FunctionBeans> functionBeans;

    public java.util.Map<String, FunctionBeans> getFunctionBeans() { return functionBeans; }
    public void setFunctionBeans(java.util.Map<String, FunctionBeans> functionBeans) { this.functionBeans = functionBeans; }
}
