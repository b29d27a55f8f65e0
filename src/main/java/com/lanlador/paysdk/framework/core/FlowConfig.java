package com.lanlador.paysdk.framework.core;

/**
 * 流程配置: 页面编号与界面的对应关系
 */
public class FlowConfig {
    public AppMessenger.FlowActivityMap activityMap;
    public AppMessenger.ModeType modeType;
    public boolean supportOperator;

    public static FlowConfig create(AppMessenger.FlowActivityMap map, Object operatorMap, AppMessenger.ModeType modeType,
                                    boolean supportOperator, Object extra) {
        FlowConfig c = new FlowConfig();
        c.activityMap = map;
        c.modeType = modeType;
        c.supportOperator = supportOperator;
        return c;
    }
}
