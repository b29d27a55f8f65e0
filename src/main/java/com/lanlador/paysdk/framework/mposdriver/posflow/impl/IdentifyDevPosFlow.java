package com.lanlador.paysdk.framework.mposdriver.posflow.impl;

import android.app.Activity;

import com.lanlador.paysdk.framework.mposdriver.devapi.DevApi;
import com.lanlador.paysdk.framework.mposdriver.handler.DevApiUiHandler;
import com.lanlador.paysdk.framework.mposdriver.posflow.AttachParam;
import com.lanlador.paysdk.framework.mposdriver.posflow.FlowEnum.EnumAnim;
import com.lanlador.paysdk.framework.mposdriver.posflow.FlowEnum.EnumFlowStep;
import com.lanlador.paysdk.framework.mposdriver.posflow.PosFlow;
import com.lanlador.paysdk.framework.mposdriver.vo.GetKsnVO;

/**
 * 识别设备流程: 连接设备, 读设备序列号
 */
public abstract class IdentifyDevPosFlow extends PosFlow<GetKsnVO> {

    public IdentifyDevPosFlow(DevApi devApi, Activity activity, DevApiUiHandler ui, AttachParam param) {
        super(devApi, activity, ui, param == null ? new AttachParam() : param);
    }

    @Override
    protected GetKsnVO runFlow() throws FlowInterrupt, InterruptedException {
        step(EnumFlowStep.ConnectDev);
        ui.showAnimation(EnumAnim.PlsPlugOrOnDev);
        check(devApi.connectDev(ui));
        step(EnumFlowStep.GetKsn);
        return check(devApi.getKsn());
    }
}
