package com.lanlador.paysdk.framework.core;

import com.lanlador.paysdk.framework.beans.PosDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备服务: 本地已绑定设备的查询, 设备激活(绑定)
 */
public class DeviceService {
    private final AppEnvService env;

    DeviceService(AppEnvService env) {
        this.env = env;
    }

    /** 当前会员已绑定的、posId 为 deviceNo 的设备 */
    public List<PosDevice> getDevices(String deviceNo) {
        List<PosDevice> result = new ArrayList<PosDevice>();
        if (env.currentUser == null) return result;
        for (PosDevice d : env.localStore.getPosDevices(String.valueOf(env.currentUser.getMemberId()))) {
            if (deviceNo != null && deviceNo.equals(d.getPosId())) result.add(d);
        }
        return result;
    }

    public PosDevice bindDevice(String posId, String token, String memberId) {
        return env.api.activatePosDevice(posId, token, memberId);
    }
}
