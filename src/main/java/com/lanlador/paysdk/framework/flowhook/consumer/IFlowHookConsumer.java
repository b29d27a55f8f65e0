package com.lanlador.paysdk.framework.flowhook.consumer;

import com.lanlador.paysdk.framework.flowhook.handler.IFlowHookHandler;

/**
 * 流程钩子消费者(接入方实现)
 */
public interface IFlowHookConsumer {
    /** 处理钩子消息, 处理完须调用 handler 的 confirm/cancel/timeout 之一 */
    void consume(IFlowHookHandler handler, String message);

    /** 等待接入方处理的最长时间(毫秒) */
    long getTimeout();
}
