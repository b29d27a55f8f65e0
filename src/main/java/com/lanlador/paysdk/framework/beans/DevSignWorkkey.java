package com.lanlador.paysdk.framework.beans;

/**
 * 设备签到(无需签到时的本地结果)
 */
public class DevSignWorkkey extends General {

}
