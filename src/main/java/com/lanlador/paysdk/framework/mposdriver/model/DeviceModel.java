package com.lanlador.paysdk.framework.mposdriver.model;

import com.lanlador.paysdk.framework.mposdriver.posflow.FlowEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备型号: 设备类型、驱动类、名称、图标和各步骤的动画
 */
public abstract class DeviceModel {
    private final DeviceEnum.EnumDeviceType[] devType;
    private final Class<?> devDriverClass;
    private final String name;
    private final ModelDrawable icon;
    private Map<FlowEnum.EnumAnim, ModelDrawable> devAnim = new HashMap<FlowEnum.EnumAnim, ModelDrawable>();

    protected DeviceModel(DeviceEnum.EnumDeviceType[] devType, Class<?> devDriverClass, String name, ModelDrawable icon) {
        this.devType = devType;
        this.devDriverClass = devDriverClass;
        this.name = name;
        this.icon = icon;
    }

    public DeviceEnum.EnumDeviceType[] getDevType() {
        return devType;
    }

    public Class<?> getDevDriverClass() {
        return devDriverClass;
    }

    public String getName() {
        return name;
    }

    public ModelDrawable getIcon() {
        return icon;
    }

    public void setDevAnim(Map<FlowEnum.EnumAnim, ModelDrawable> devAnim) {
        this.devAnim = devAnim;
    }

    public ModelDrawable getDrawableForAnim(FlowEnum.EnumAnim anim) {
        return anim == null ? null : devAnim.get(anim);
    }
}
