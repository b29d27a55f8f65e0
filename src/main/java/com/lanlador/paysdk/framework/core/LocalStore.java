package com.lanlador.paysdk.framework.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanlador.paysdk.framework.beans.PosDevice;
import com.lanlador.paysdk.framework.beans.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 本地存储: 会员绑定的设备、设备类型、用户、待补传的签名
 */
public class LocalStore {
    private static final Gson GSON = new Gson();
    private final SharedPreferences sp;

    public LocalStore(Context context) {
        sp = context.getSharedPreferences("paysdk_store", Context.MODE_PRIVATE);
    }

    public synchronized List<PosDevice> getPosDevices(String memberNo) {
        String json = sp.getString("devices_" + memberNo, null);
        if (json == null) return new ArrayList<PosDevice>();
        return GSON.fromJson(json, new TypeToken<ArrayList<PosDevice>>() {}.getType());
    }

    public synchronized void savePosDevices(String memberNo, List<PosDevice> devices) {
        sp.edit().putString("devices_" + memberNo, GSON.toJson(devices)).apply();
    }

    /** 新绑定的设备放在首位(当前启用), 同一 posId 只留一条 */
    public synchronized void put(String memberNo, PosDevice device) {
        List<PosDevice> devices = getPosDevices(memberNo);
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (device.getPosId() != null && device.getPosId().equals(devices.get(i).getPosId())) devices.remove(i);
        }
        devices.add(0, device);
        savePosDevices(memberNo, devices);
        setDeviceType(memberNo, device.getDevType());
    }

    public void saveUser(User user) {
        sp.edit().putString("user", GSON.toJson(user)).apply();
    }

    public int getDeviceType(String memberNo) {
        return sp.getInt("devtype_" + memberNo, -1);
    }

    public void setDeviceType(String memberNo, int devType) {
        sp.edit().putInt("devtype_" + memberNo, devType).apply();
    }

    /** 记下签名未上传成功的订单, 由 CoreWorker 补传 */
    public synchronized void addPendingSign(String orderNo, String type) {
        Map<String, String> pending = getPendingSigns();
        pending.put(orderNo, type);
        sp.edit().putString("pending_sign", GSON.toJson(pending)).apply();
    }

    public synchronized Map<String, String> getPendingSigns() {
        String json = sp.getString("pending_sign", null);
        if (json == null) return new LinkedHashMap<String, String>();
        return GSON.fromJson(json, new TypeToken<LinkedHashMap<String, String>>() {}.getType());
    }

    public synchronized void removePendingSign(String orderNo) {
        Map<String, String> pending = getPendingSigns();
        pending.remove(orderNo);
        sp.edit().putString("pending_sign", GSON.toJson(pending)).apply();
    }
}
