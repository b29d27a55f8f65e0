/*
 * Checked exception thrown by the API layer, for example by BaseApi.checkInit.
 */
package com.lanlador.framework.aliyun.core;

/**
 * 调用Api时可能抛出的异常
 *
 */
public class ApiException extends Exception {

    public ApiException(String msg) {
        super(msg);
    }

    public ApiException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
