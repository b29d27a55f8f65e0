/*
 * Write events. Data2Write carries bytes plus a TYPE that tells data from acknowledgement, and
 * CancelWrite cancels a write. Layers L0, L1 and L2 each have a done marker and a fail marker.
 * Only L2WriteDone records which TYPE was written.
 */
package com.melvelia.ky.org.scf4a;

/**
 * 写事件
 */
public class EventWrite
{
    public static enum TYPE {
        Data, Ack
    }

    /**
     * EVENT: 终端写数据
     */
    public static class Data2Write
    {
        public byte[] data;
        public TYPE type;
        public Data2Write(byte[] data, TYPE type){
            this.type = type;
            this.data = data;
        }
    }

    /**
     * EVENT: 取消写数据
     */
    public static class CancelWrite {}

    /**
     * EVENT： 写数据完成
     */
    public static class L0WriteDone{}

    /**
     * EVENT： 写数据失败
     */
    public static class L0WriteFail{}

    /**
     * EVENT： 写数据完成
     */
    public static class L1WriteDone {}

    /**
     * EVENT: 写数据失败
     */
    public static class L1WriteFail {

    }

    public static class L2WriteDone {
        public TYPE type;

        public L2WriteDone(TYPE type) {
            this.type = type;
        }
    }

    public static class L2WriteFail {

    }
}
