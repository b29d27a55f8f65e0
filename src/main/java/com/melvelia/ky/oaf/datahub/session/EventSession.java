package com.melvelia.ky.oaf.datahub.session;

/**
 * Marker event types for ACK outcomes; none of them carries any data.
 */
public class EventSession {
    /**
     * 收到 ACK 错误事件
     */
    public static class ACKFail{
    }
    /**
     * 等待 ACK 超时
     */
    public static class ACKTimeout{
    }
    /**
     * 收到 ACK
     */
    public static class ACKOK{
    }
}
