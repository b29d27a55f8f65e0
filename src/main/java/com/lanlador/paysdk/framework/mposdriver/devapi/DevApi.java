package com.lanlador.paysdk.framework.mposdriver.devapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.mposdriver.handler.DevApiUiHandler;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceModel;
import com.lanlador.paysdk.framework.mposdriver.posflow.AttachParam;
import com.lanlador.paysdk.framework.mposdriver.vo.BankCardInfoVO;
import com.lanlador.paysdk.framework.mposdriver.vo.CommonVO;
import com.lanlador.paysdk.framework.mposdriver.vo.GetKsnVO;
import com.lanlador.paysdk.framework.mposdriver.vo.SignTpkVO;

/**
 * 设备驱动接口。各操作在流程的工作线程里同步执行
 */
public abstract class DevApi {
    protected final Context context;
    protected final DeviceModel deviceModel;

    protected DevApi(Context context, DeviceModel deviceModel) {
        this.context = context;
        this.deviceModel = deviceModel;
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    /** 连接设备 */
    public abstract CommonVO connectDev(DevApiUiHandler ui);

    public abstract void disconnectDev();

    /** 设备序列号(KSN), 即绑定时的 posId */
    public abstract GetKsnVO getKsn();

    /** 签到方式, 不需要签到时为 null */
    public abstract DevApiEnum.TYPE_SIGNTPK getSignTpkType();

    /** 写入签到得到的工作密钥 */
    public abstract CommonVO loadWorkKey(SignTpkVO keys);

    /** 卡信息预处理方式, 不需要时为 null */
    public abstract DevApiEnum.TYPE_PREPROCESS_CARDINFO getPreProcessType();

    /** 等待刷卡/插卡/挥卡并读卡(含密码) */
    public abstract BankCardInfoVO readCard(AttachParam param, DevApiUiHandler ui);

    /** 取消正在进行的操作 */
    public abstract void cancel();

    private static SharedPreferences prefs() {
        return AppEnvService.getInstance().application.getSharedPreferences("paysdk_devapi", Context.MODE_PRIVATE);
    }

    /** 会员是否已签到(手机NFC) */
    public static boolean isTpk(String memberId) {
        return prefs().getBoolean("tpk_" + memberId, false);
    }

    public static void setTpk(boolean tpk, String memberId) {
        prefs().edit().putBoolean("tpk_" + memberId, tpk).apply();
    }
}
