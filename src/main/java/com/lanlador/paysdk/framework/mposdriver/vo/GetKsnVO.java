package com.lanlador.paysdk.framework.mposdriver.vo;

/**
 * 读设备序列号的结果
 */
public class GetKsnVO extends CommonVO {
    private String ksn;

    public String getKsn() {
        return ksn;
    }

    public static GetKsnVO obtain(String ksn) {
        GetKsnVO vo = new GetKsnVO();
        vo.success = true;
        vo.ksn = ksn;
        return vo;
    }

    public static GetKsnVO obtainFailed(String msg) {
        GetKsnVO vo = new GetKsnVO();
        vo.msg = msg;
        return vo;
    }
}
