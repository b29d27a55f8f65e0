package com.lanlador.paysdk.framework.beans;

/**
 * 可按名称过滤的条目
 */
public interface FilterBean {
    String getFilterName();
}
