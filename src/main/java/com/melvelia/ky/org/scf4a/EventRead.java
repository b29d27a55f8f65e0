/*
 * Read events for two layers. L0ReadDone carries bytes from the hardware, L1ReadDone carries bytes
 * from the data link layer, and L1ReadCancel marks a cancelled read. Both data events keep and
 * return the caller's array itself.
 */
package com.melvelia.ky.org.scf4a;

/**
 * 读事件
 */
public class EventRead
{
    /**
     * EVENT： 硬件层面读出数据
     */
    public static class L0ReadDone
    {
        /**
         * Data from hardware
         */
        private byte[] data;

        public L0ReadDone(byte[] data)
        {
            this.data = data;
        }

        public byte[] getData()
        {
            return data;
        }
    }

    /**
     * EVENT: 数据链路层读数据完成
     */
    public static class L1ReadDone
    {
        private byte[] data;
        public L1ReadDone(byte[] data)
        {
            this.data = data;
        }
        public byte[] getData()
        {
            return data;
        }
    }

    /**
     * Event: 数据链路层取消读
     */
    public static class L1ReadCancel {}
}
