package com.lanlador.paysdk.framework.mposdriver.posflow.impl;

import android.app.Activity;

import com.lanlador.paysdk.framework.mposdriver.devapi.DevApi;
import com.lanlador.paysdk.framework.mposdriver.devapi.DevApiEnum;
import com.lanlador.paysdk.framework.mposdriver.devapi.DevApiEnum.TYPE_PREPROCESS_CARDINFO;
import com.lanlador.paysdk.framework.mposdriver.devapi.DevApiEnum.TYPE_SIGNTPK;
import com.lanlador.paysdk.framework.mposdriver.handler.DevApiUiHandler;
import com.lanlador.paysdk.framework.mposdriver.posflow.AttachParam;
import com.lanlador.paysdk.framework.mposdriver.posflow.FlowEnum.EnumAnim;
import com.lanlador.paysdk.framework.mposdriver.posflow.FlowEnum.EnumFlowStep;
import com.lanlador.paysdk.framework.mposdriver.posflow.PosFlow;
import com.lanlador.paysdk.framework.mposdriver.posflow.callback.CheckDevCallback;
import com.lanlador.paysdk.framework.mposdriver.posflow.callback.PreProcessCardInfoCallback;
import com.lanlador.paysdk.framework.mposdriver.posflow.callback.SignTpkCallback;
import com.lanlador.paysdk.framework.mposdriver.vo.BankCardInfoVO;
import com.lanlador.paysdk.framework.mposdriver.vo.CommonVO;
import com.lanlador.paysdk.framework.mposdriver.vo.GetKsnVO;
import com.lanlador.paysdk.framework.mposdriver.vo.SignTpkVO;

import java.util.function.Consumer;

/**
 * 刷卡支付流程: 连接设备, 核对设备, 签到, 读卡, 卡信息预处理
 */
public abstract class SwiperPayPosFlow extends PosFlow<BankCardInfoVO> {

    /** 流程中需要界面(网络)完成的步骤 */
    public interface SwiperPayPosFlowRequstDataListener {
        void checkDev(String posId, CheckDevCallback callback);

        void signTpk(String ksn, TYPE_SIGNTPK signTpkType, SignTpkCallback callback);

        void preProcessCardInfo(BankCardInfoVO vo, TYPE_PREPROCESS_CARDINFO processCardInfoType, PreProcessCardInfoCallback callback);
    }

    private final SwiperPayPosFlowRequstDataListener listener;

    public SwiperPayPosFlow(DevApi devApi, Activity activity, DevApiUiHandler ui, AttachParam param,
                            SwiperPayPosFlowRequstDataListener listener) {
        super(devApi, activity, ui, param == null ? new AttachParam() : param);
        this.listener = listener;
    }

    @Override
    protected BankCardInfoVO runFlow() throws FlowInterrupt, InterruptedException {
        step(EnumFlowStep.ConnectDev);
        ui.showAnimation(EnumAnim.PlsPlugOrOnDev);
        check(devApi.connectDev(ui));
        step(EnumFlowStep.GetKsn);
        final GetKsnVO ksn = check(devApi.getKsn());
        step(EnumFlowStep.CheckDev);
        CommonVO dev = await(new Consumer<Consumer<CommonVO>>() {
            @Override
            public void accept(final Consumer<CommonVO> done) {
                listener.checkDev(ksn.getKsn(), new CheckDevCallback() {
                    @Override
                    public void callback(CommonVO vo) {
                        done.accept(vo);
                    }
                });
            }
        });
        check(dev);
        final TYPE_SIGNTPK signType = devApi.getSignTpkType();
        if (signType != null) {
            step(EnumFlowStep.SignTpk);
            ui.showAnimation(EnumAnim.DevSigning);
            SignTpkVO keys = await(new Consumer<Consumer<SignTpkVO>>() {
                @Override
                public void accept(final Consumer<SignTpkVO> done) {
                    listener.signTpk(ksn.getKsn(), signType, new SignTpkCallback() {
                        @Override
                        public void callback(SignTpkVO vo) {
                            done.accept(vo);
                        }
                    });
                }
            });
            check(keys);
            check(devApi.loadWorkKey(keys));
        }
        step(EnumFlowStep.ReadCard);
        ui.showAnimation(param.getOpeMode() == DevApiEnum.TYPE_OPEMODE.NFC ? EnumAnim.PlsNfc : EnumAnim.PlsSwiper);
        final BankCardInfoVO card = check(devApi.readCard(param, ui));
        final TYPE_PREPROCESS_CARDINFO pre = devApi.getPreProcessType();
        if (pre == null) {
            return card;
        }
        step(EnumFlowStep.PreProcessCardInfo);
        BankCardInfoVO processed = await(new Consumer<Consumer<BankCardInfoVO>>() {
            @Override
            public void accept(final Consumer<BankCardInfoVO> done) {
                listener.preProcessCardInfo(card, pre, new PreProcessCardInfoCallback() {
                    @Override
                    public void callback(BankCardInfoVO vo) {
                        done.accept(vo);
                    }
                });
            }
        });
        return check(processed);
    }
}
