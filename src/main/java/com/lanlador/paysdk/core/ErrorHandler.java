package com.lanlador.paysdk.core;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.lanlador.paysdk.PaySdkEnvionment;
import com.lanlador.paysdk.PaySdkListener;
import com.lanlador.paysdk.framework.BusiInfo;
import com.lanlador.paysdk.framework.EnumClass.RET_CODE;
import com.lanlador.paysdk.framework.EnumClass.TYPE_FLOW;
import com.lanlador.paysdk.framework.EnumClass.TYPE_RCMD_MERCHANT;
import com.lanlador.paysdk.framework.core.AppEnvService;

/**
 * 流程结束处理: 记下返回码, 解除锁定, 关闭 SDK 界面, 通知接入方
 */
public class ErrorHandler {
    private static final String TAG = "ErrorHandler";

    public static void onError(RET_CODE code) {
        onError(code, null);
    }

    public static void onError(RET_CODE code, String msg) {
        Log.w(TAG, code + (msg == null ? "" : " " + msg));
        AppEnvService env = AppEnvService.getInstance();
        BusiInfo busiInfo = env == null || code == RET_CODE.RET_CODE_PAYSDK_LOCKED ? null : env.busiInfo;
        if (busiInfo == null) {
            busiInfo = new BusiInfo();
        }
        busiInfo.setRetCode(code);
        busiInfo.setRetMsg(TextUtils.isEmpty(msg) ? code.msg : code.msg + ":" + msg);
        // A lock refusal leaves the running flow alone.
        if (code != RET_CODE.RET_CODE_PAYSDK_LOCKED) {
            endFlow();
        }
        PaySdkListener listener = PaySdkEnvionment.getPaySdkListener();
        if (listener != null) {
            if (code == RET_CODE.RET_CODE_PAY_SUCCESS) {
                listener.finishPayListener(busiInfo);
            } else {
                listener.interruptFlowListener(busiInfo);
            }
        }
    }

    /** 结束流程: 解除锁定, 关闭 SDK 界面 */
    private static void endFlow() {
        PaySdkEnvionment sdk = PaySdkEnvionment.getInstance();
        if (sdk != null) {
            sdk.clearToken();
        }
        UiEnvService.getInstance().closePages();
    }

    public static void handle(RET_CODE code) { onError(code); }
    public static void handleError(RET_CODE code) { onError(code); }
    public static void handleError(RET_CODE code, String msg) { onError(code, msg); }
    public static void exit(RET_CODE code) { onError(code); }
    public static void exitWithMessage(RET_CODE code, String msg) { onError(code, msg); }
    public static void report(RET_CODE code) { onError(code); }
    public static void notifyError(RET_CODE code) { onError(code); }

    /** 用户取消(返回) */
    public static void notifyCancel() {
        onError(RET_CODE.RET_CODE_INTERRUPT);
    }

    /** 绑定结果通知接入方; 绑定流程(不是收款中的绑定)成功即结束: 解除锁定, 关闭 SDK 界面 */
    public static void notifyBindResult(boolean ok, String msg, String termId, String posId) {
        AppEnvService env = AppEnvService.getInstance();
        if (ok && env != null && env.busiInfo != null && TYPE_FLOW.TYPE_BINDDEV.equals(env.busiInfo.getFlowType())) {
            endFlow();
        }
        PaySdkListener listener = PaySdkEnvionment.getPaySdkListener();
        if (listener != null) {
            listener.bindDeviceListener(ok, msg, termId, posId);
        }
    }

    /** 清除未结束的流程信息(SDK 销毁时) */
    public static void clear() {
        AppEnvService env = AppEnvService.getInstance();
        if (env != null) {
            env.busiInfo = null;
        }
        UiEnvService.getInstance().closePages();
    }

    /**
     * 推荐商户方式, 来自附加参数 rcmd_merchant: 1 取第一个, 2 随机; 没有时不推荐
     */
    public static TYPE_RCMD_MERCHANT getRcmdMerchantType() throws PayException {
        BusiInfo busiInfo = AppEnvService.getInstance().busiInfo;
        if (busiInfo == null || TextUtils.isEmpty(busiInfo.getAttachParams())) return null;
        String v;
        try {
            v = JSONObject.parseObject(busiInfo.getAttachParams()).getString("rcmd_merchant");
        } catch (Exception e) {
            throw new PayException(RET_CODE.RET_CODE_INVALID_PARAMS, "startPay >> ap.rcmd_merchant");
        }
        if (v == null) return null;
        if ("1".equals(v)) return TYPE_RCMD_MERCHANT.TYPE_FIRST;
        if ("2".equals(v)) return TYPE_RCMD_MERCHANT.TYPE_RANDOM;
        throw new PayException(RET_CODE.RET_CODE_INVALID_PARAMS, "startPay >> ap.rcmd_merchant");
    }
}
