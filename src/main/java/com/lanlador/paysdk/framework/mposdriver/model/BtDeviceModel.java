package com.lanlador.paysdk.framework.mposdriver.model;

/**
 * 蓝牙设备型号, 按蓝牙名称前缀识别
 */
public class BtDeviceModel extends DeviceModel {
    private final String[] namePrefixes;

    public BtDeviceModel(DeviceEnum.EnumDeviceType[] devType, Class<?> devDriverClass, String name, ModelDrawable icon,
                         String[] namePrefixes) {
        super(devType, devDriverClass, name, icon);
        this.namePrefixes = namePrefixes;
    }

    /** 蓝牙名称是否属于本型号 */
    public boolean matches(String btName) {
        if (btName == null) return false;
        for (String p : namePrefixes) {
            if (btName.startsWith(p)) return true;
        }
        return false;
    }
}
