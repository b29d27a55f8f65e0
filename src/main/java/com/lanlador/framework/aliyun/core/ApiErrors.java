/*
 * Defines the shared error codes, each pairing a numeric code with a message that becomes
 * exception text.
 */
package com.lanlador.framework.aliyun.core;

/**
 * 统一错误码
 *
 */
public class ApiErrors {
    /**
     * 统一错误码
     */
    public enum ErrorCode {
        UN_INIT_PARAM(-999, "未初始化参数"),
        RESP_NO_DATA(-100, "获取信息失败");



        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        private int code;

        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        /**
         * Puts the code in brackets before the message, so UN_INIT_PARAM gives "[-999]" followed
         * by its msg.
         */
        public String describe() {
            return "[" + this.code + "]" + this.msg;
        }

    }
}
