package com.lanlador.paysdk.framework.mposdriver.daqu;

import android.content.Context;

import com.lanlador.paysdk.framework.mposdriver.devapi.plus.INfcDevApi;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceModel;

/**
 * 大趋 M2 蓝牙刷卡器(磁条、IC、非接)驱动
 */
public class DaQuBtDfbService extends DQBtDevApi implements INfcDevApi {
    public DaQuBtDfbService(Context context, DeviceModel deviceModel) {
        super(context, deviceModel);
    }
}
