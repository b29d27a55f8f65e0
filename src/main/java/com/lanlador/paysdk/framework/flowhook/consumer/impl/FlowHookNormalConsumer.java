package com.lanlador.paysdk.framework.flowhook.consumer.impl;

import com.lanlador.paysdk.framework.flowhook.consumer.IFlowHookConsumer;

/**
 * 带超时的流程钩子消费者
 */
public abstract class FlowHookNormalConsumer implements IFlowHookConsumer {
    private final long timeout;

    public FlowHookNormalConsumer(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public long getTimeout() {
        return timeout;
    }
}
