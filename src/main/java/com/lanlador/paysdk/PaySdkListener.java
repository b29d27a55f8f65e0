package com.lanlador.paysdk;

import com.lanlador.paysdk.framework.BusiInfo;

/**
 * Callbacks from the SDK to the host app at flow start, finish and interrupt, after device
 * binding, and after init and destroy.
 */
public interface PaySdkListener {
    /**
     * 流程开启回调
     *
     * @param card
     */
    public void startFlowListener(BusiInfo card);

    /**
     * 流程结束回调
     *
     * @param card
     */
    public void finishPayListener(BusiInfo card);

    /**
     * 流程中断回调
     *
     * @param card
     */
    public void interruptFlowListener(BusiInfo card);


    /**
     * 绑定设备回调
     *
     * @param success
     * @param deviceNo
     * @param merchantNo
     * @param termId
     */
    public void bindDeviceListener(boolean success, String deviceNo, String merchantNo, String termId);

    /**
     * 初始化SDK完毕
     */
    public void initedSdkListener(boolean success);

    /**
     * 销毁SDK完毕
     */
    public void destoryedSdkListener();

}
