package com.lanlador.paysdk.framework.mposdriver.vo;

/**
 * 设备操作结果
 */
public class CommonVO {
    protected boolean success;
    protected String msg;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public static CommonVO obtainSuccessed() {
        CommonVO vo = new CommonVO();
        vo.success = true;
        return vo;
    }

    public static CommonVO obtainFailed(String msg) {
        CommonVO vo = new CommonVO();
        vo.success = false;
        vo.msg = msg;
        return vo;
    }
}
