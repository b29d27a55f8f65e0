package com.lanlador.paysdk.framework.mposdriver.devapi.plus;

/**
 * 支持非接(挥卡)的设备驱动
 */
public interface INfcDevApi {
}
