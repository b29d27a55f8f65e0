package com.lanlador.paysdk.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanlador.paysdk.framework.mposdriver.model.DeviceEnum;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceModel;

import java.util.List;

/**
 * 可选的设备型号(设备类型选择页与设备列表的图标)
 */
public class SelectDeviceTypeData {
    private final List<DeviceModel> models;

    public SelectDeviceTypeData(List<DeviceModel> models) {
        this.models = models;
    }

    /** 设备类型对应型号的图标 */
    public Drawable getDeviceIcon(Context context, int devType) {
        for (DeviceModel m : models) {
            for (DeviceEnum.EnumDeviceType t : m.getDevType()) {
                if (t.getCode() == devType && m.getIcon() != null) return m.getIcon().getDrawable(context);
            }
        }
        return null;
    }
}
