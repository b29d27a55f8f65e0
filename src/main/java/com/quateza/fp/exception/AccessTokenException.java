package com.quateza.fp.exception;

/**
 * 获取人脸识别 AccessToken 失败.
 */
public class AccessTokenException extends Exception {

    private final int errorCode;

    public AccessTokenException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public AccessTokenException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "AccessTokenException{errorCode=" + errorCode + ", message=" + getMessage() + "}";
    }
}
