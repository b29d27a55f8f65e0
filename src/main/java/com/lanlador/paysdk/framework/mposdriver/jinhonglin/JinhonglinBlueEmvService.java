package com.lanlador.paysdk.framework.mposdriver.jinhonglin;

import android.content.Context;

import com.lanlador.paysdk.framework.mposdriver.daqu.DQBtDevApi;
import com.lanlador.paysdk.framework.mposdriver.devapi.plus.INfcDevApi;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceModel;

/**
 * 金宏霖 A80 蓝牙 IC 刷卡器驱动
 */
public class JinhonglinBlueEmvService extends DQBtDevApi implements INfcDevApi {
    public JinhonglinBlueEmvService(Context context, DeviceModel deviceModel) {
        super(context, deviceModel);
    }
}
