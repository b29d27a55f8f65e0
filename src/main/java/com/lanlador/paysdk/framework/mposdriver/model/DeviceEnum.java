package com.lanlador.paysdk.framework.mposdriver.model;

/**
 * 设备枚举
 */
public class DeviceEnum {
    public enum EnumDeviceType {
        DeviceType_Unknow(-1),
        DeviceType_Jinhonglin_SwiperBluetoothIC_GENWK(101),
        DeviceType_Jinhonglin_DfbBluetooth_GENWK(102),
        DeviceType_Daqu_DfbBluetooth_GENWK(201);

        private final int code;

        EnumDeviceType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
