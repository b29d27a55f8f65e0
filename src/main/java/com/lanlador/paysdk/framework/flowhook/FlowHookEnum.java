package com.lanlador.paysdk.framework.flowhook;

/**
 * 流程钩子枚举
 */
public class FlowHookEnum {
    /** 可挂钩的流程段 */
    public enum TYPE_FLOW_HOOK {
        BindDeviceConfirmHookHandler
    }

    /** 钩子处理状态 */
    public enum TYPE_FLOW_HOOK_HANDLER_STATUS {
        WAIT, CONFIRM, CANCEL, TIMEOUT, INVALID
    }
}
