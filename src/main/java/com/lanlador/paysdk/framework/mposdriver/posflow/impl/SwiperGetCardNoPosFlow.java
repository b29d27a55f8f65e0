package com.lanlador.paysdk.framework.mposdriver.posflow.impl;

import android.app.Activity;

import com.lanlador.paysdk.framework.mposdriver.devapi.DevApi;
import com.lanlador.paysdk.framework.mposdriver.handler.DevApiUiHandler;
import com.lanlador.paysdk.framework.mposdriver.posflow.AttachParam;
import com.lanlador.paysdk.framework.mposdriver.posflow.FlowEnum.EnumAnim;
import com.lanlador.paysdk.framework.mposdriver.posflow.FlowEnum.EnumFlowStep;
import com.lanlador.paysdk.framework.mposdriver.posflow.PosFlow;
import com.lanlador.paysdk.framework.mposdriver.vo.BankCardInfoVO;

/**
 * 读卡号流程: 连接设备后读卡, 不签到
 */
public abstract class SwiperGetCardNoPosFlow extends PosFlow<BankCardInfoVO> {

    public SwiperGetCardNoPosFlow(DevApi devApi, Activity activity, DevApiUiHandler ui, AttachParam param) {
        super(devApi, activity, ui, param == null ? new AttachParam() : param);
    }

    @Override
    protected BankCardInfoVO runFlow() throws FlowInterrupt, InterruptedException {
        step(EnumFlowStep.ConnectDev);
        ui.showAnimation(EnumAnim.PlsPlugOrOnDev);
        check(devApi.connectDev(ui));
        step(EnumFlowStep.ReadCard);
        ui.showAnimation(EnumAnim.PlsSwiper);
        return check(devApi.readCard(param, ui));
    }
}
