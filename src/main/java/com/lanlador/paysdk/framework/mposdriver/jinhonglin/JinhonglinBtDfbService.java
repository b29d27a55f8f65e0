package com.lanlador.paysdk.framework.mposdriver.jinhonglin;

import android.content.Context;

import com.lanlador.paysdk.framework.mposdriver.daqu.DQBtDevApi;
import com.lanlador.paysdk.framework.mposdriver.devapi.plus.INfcDevApi;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceModel;

/**
 * 金宏霖 M60A 蓝牙刷卡器驱动
 */
public class JinhonglinBtDfbService extends DQBtDevApi implements INfcDevApi {
    public JinhonglinBtDfbService(Context context, DeviceModel deviceModel) {
        super(context, deviceModel);
    }
}
