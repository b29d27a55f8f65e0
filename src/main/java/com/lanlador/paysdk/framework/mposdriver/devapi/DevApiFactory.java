package com.lanlador.paysdk.framework.mposdriver.devapi;

import android.content.Context;
import android.util.Log;

import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceModel;

/**
 * 按设备型号创建驱动(驱动类需有 (Context, DeviceModel) 构造方法)
 */
public class DevApiFactory {
    public DevApi createDevApi(DeviceModel model) {
        if (model == null || model.getDevDriverClass() == null) return null;
        try {
            return (DevApi) model.getDevDriverClass().getConstructor(Context.class, DeviceModel.class)
                    .newInstance(AppEnvService.getInstance().application, model);
        } catch (Exception e) {
            Log.e("DevApiFactory", "createDevApi " + model.getName(), e);
            return null;
        }
    }
}
