package com.lanlador.paysdk.framework.mposdriver.posflow.impl;

import android.app.Activity;

import com.lanlador.paysdk.framework.mposdriver.devapi.DevApi;
import com.lanlador.paysdk.framework.mposdriver.handler.DevApiUiHandler;
import com.lanlador.paysdk.framework.mposdriver.posflow.AttachParam;

/**
 * 余额查询流程: 步骤与刷卡支付相同
 */
public abstract class SwiperBalancePosFlow extends SwiperPayPosFlow {

    public interface SwiperBalancePosFlowRequstDataListener extends SwiperPayPosFlowRequstDataListener {
    }

    public SwiperBalancePosFlow(DevApi devApi, Activity activity, DevApiUiHandler ui, AttachParam param,
                                SwiperBalancePosFlowRequstDataListener listener) {
        super(devApi, activity, ui, param, listener);
    }
}
