package com.lanlador.paysdk.framework.flowhook.handler;

import com.lanlador.paysdk.framework.flowhook.FlowHookEnum;

/**
 * 流程钩子的处理结果入口
 */
public interface IFlowHookHandler {
    FlowHookEnum.TYPE_FLOW_HOOK_HANDLER_STATUS getStatus();

    void confirm(String message);

    void cancel(String message);

    void timeout(String message);
}
