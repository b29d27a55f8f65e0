package com.lanlador.paysdk.framework.beans;

import java.io.Serializable;

/**
 * 网关应答的公共部分: code 0 为成功, -1 为网络失败, 29 为令牌失效
 */
public class General implements Serializable {
    public int code = -1;
    public String msg;
    private boolean success;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
}
