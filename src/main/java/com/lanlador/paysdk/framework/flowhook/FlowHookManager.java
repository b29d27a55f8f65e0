package com.lanlador.paysdk.framework.flowhook;

import android.os.Handler;
import android.os.Looper;

import com.lanlador.paysdk.framework.flowhook.FlowHookEnum.TYPE_FLOW_HOOK;
import com.lanlador.paysdk.framework.flowhook.consumer.IFlowHookConsumer;
import com.lanlador.paysdk.framework.flowhook.handler.FlowHookHandler;
import com.lanlador.paysdk.framework.flowhook.handler.impl.BindDeviceConfirmHookHandler;

import java.util.EnumMap;
import java.util.Map;

/**
 * 流程钩子管理: 接入方登记消费者, 流程到钩子处时交给消费者处理, 超时未处理按超时结束
 */
public class FlowHookManager {
    private static final FlowHookManager instance = new FlowHookManager();
    private final Map<TYPE_FLOW_HOOK, IFlowHookConsumer> consumers = new EnumMap<TYPE_FLOW_HOOK, IFlowHookConsumer>(TYPE_FLOW_HOOK.class);
    private final Handler main = new Handler(Looper.getMainLooper());

    public static FlowHookManager getInstance() {
        return instance;
    }

    public synchronized void setConsumer(IFlowHookConsumer consumer, TYPE_FLOW_HOOK type) {
        consumers.put(type, consumer);
    }

    public synchronized void removeConsumer(TYPE_FLOW_HOOK type) {
        consumers.remove(type);
    }

    public synchronized boolean isHookEnabled(TYPE_FLOW_HOOK type) {
        return consumers.containsKey(type);
    }

    private static TYPE_FLOW_HOOK typeOf(FlowHookHandler handler) {
        if (handler instanceof BindDeviceConfirmHookHandler) return TYPE_FLOW_HOOK.BindDeviceConfirmHookHandler;
        return null;
    }

    public void runHook(final FlowHookHandler handler, String json) {
        IFlowHookConsumer consumer;
        synchronized (this) {
            consumer = consumers.get(typeOf(handler));
        }
        if (consumer == null) {
            handler.confirm(null);
            return;
        }
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.timeout("timeout");
            }
        }, consumer.getTimeout());
        consumer.consume(handler, json);
    }
}
