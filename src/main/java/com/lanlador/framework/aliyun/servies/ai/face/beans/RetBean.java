package com.lanlador.framework.aliyun.servies.ai.face.beans;

/**
 * 人脸服务应答的公共部分: errno 为 "0" 时成功
 */
public class RetBean {
    private String errno;
    private String err_msg;
    private String request_id;
    private boolean success;

    public String getErrno() { return errno; }
    public void setErrno(String errno) { this.errno = errno; }
    public String getErr_msg() { return err_msg; }
    public void setErr_msg(String err_msg) { this.err_msg = err_msg; }
    public String getRequest_id() { return request_id; }
    public void setRequest_id(String request_id) { this.request_id = request_id; }
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }

    /** 没有应答数据 */
    public void noData() {
        errno = "-1";
        err_msg = "no data";
    }
}
