package com.alibaba.sdk.android.man;

/**
 * Stand-in for the Aliyun mobile analytics (MAN) SDK, which is not served on Maven Central:
 * holds the one analytics service; events are only logged, nothing is sent.
 */
public class MANServiceProvider {
    private static final MANService service = new MANService();

    public static MANService getService() {
        return service;
    }
}
