package com.lanlador.paysdk.framework.flowhook.handler;

import com.lanlador.paysdk.framework.flowhook.FlowHookEnum.TYPE_FLOW_HOOK_HANDLER_STATUS;

/**
 * 流程钩子处理: 只接受第一次结果, 之后的调用无效
 */
public abstract class FlowHookHandler implements IFlowHookHandler {
    private TYPE_FLOW_HOOK_HANDLER_STATUS status = TYPE_FLOW_HOOK_HANDLER_STATUS.WAIT;

    @Override
    public synchronized TYPE_FLOW_HOOK_HANDLER_STATUS getStatus() {
        return status;
    }

    private synchronized boolean finish(TYPE_FLOW_HOOK_HANDLER_STATUS s) {
        if (status != TYPE_FLOW_HOOK_HANDLER_STATUS.WAIT) return false;
        status = s;
        return true;
    }

    @Override
    public void confirm(String message) {
        if (finish(TYPE_FLOW_HOOK_HANDLER_STATUS.CONFIRM)) dispatch(() -> onConfirm(message));
    }

    @Override
    public void cancel(String message) {
        if (finish(TYPE_FLOW_HOOK_HANDLER_STATUS.CANCEL)) dispatch(() -> onCancel(message));
    }

    @Override
    public void timeout(String message) {
        if (finish(TYPE_FLOW_HOOK_HANDLER_STATUS.TIMEOUT)) dispatch(() -> onFail(message));
    }

    /** 作废(界面已关闭), 之后的结果不再处理 */
    public void invalid(String message) {
        finish(TYPE_FLOW_HOOK_HANDLER_STATUS.INVALID);
    }

    /** 结果回调的执行方式 */
    protected void dispatch(Runnable r) {
        r.run();
    }

    public abstract void onConfirm(String message);

    public abstract void onCancel(String message);

    public abstract void onFail(String message);
}
