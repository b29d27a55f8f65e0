package com.lanlador.paysdk.framework.mposdriver;

import com.lanlador.paysdk.framework.mposdriver.devapi.DevApiFactory;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceEnum;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * mpos 设备驱动服务: 接入方支持的设备型号及其驱动
 */
public class MposDriverService {
    private final List<DeviceModel> deviceModels;
    private final DevApiFactory factory = new DevApiFactory();

    public MposDriverService(List<DeviceModel> deviceModels) {
        this.deviceModels = deviceModels == null ? new ArrayList<DeviceModel>() : deviceModels;
    }

    public List<DeviceModel> getDeviceModels() {
        return deviceModels;
    }

    public int getDriverCount() {
        return deviceModels.size();
    }

    public DevApiFactory getDevApiFactory() {
        return factory;
    }

    /** 读卡器类型: 0 无刷卡设备, 1 有蓝牙刷卡设备 */
    public int getReaderType() {
        return deviceModels.isEmpty() ? 0 : 1;
    }

    /** 设备类型对应的型号, 未知类型为 null */
    public DeviceModel createDevice(int devType) {
        for (DeviceModel m : deviceModels) {
            for (DeviceEnum.EnumDeviceType t : m.getDevType()) {
                if (t.getCode() == devType) return m;
            }
        }
        return null;
    }
}
