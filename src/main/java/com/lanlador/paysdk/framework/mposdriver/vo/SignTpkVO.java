package com.lanlador.paysdk.framework.mposdriver.vo;

/**
 * 签到得到的工作密钥(密文)及校验值
 */
public class SignTpkVO extends CommonVO {
    private String trackKey;
    private String trackKcv;
    private String pinKey;
    private String pinKcv;
    private String macKey;
    private String macKcv;

    public static SignTpkVO obtain(String trackKey, String trackKcv, String pinKey, String pinKcv, String macKey, String macKcv) {
        SignTpkVO vo = new SignTpkVO();
        vo.success = true;
        vo.trackKey = trackKey;
        vo.trackKcv = trackKcv;
        vo.pinKey = pinKey;
        vo.pinKcv = pinKcv;
        vo.macKey = macKey;
        vo.macKcv = macKcv;
        return vo;
    }

    public static SignTpkVO obtainFailed(String msg) {
        SignTpkVO vo = new SignTpkVO();
        vo.msg = msg;
        return vo;
    }

    /** 磁道密钥 */
    public String getTak() { return trackKey; }
    public String getTrackKcv() { return trackKcv; }
    /** PIN 密钥 */
    public String getPik() { return pinKey; }
    public String getPinKcv() { return pinKcv; }
    public String getMacKey() { return macKey; }
    public String getMacKcv() { return macKcv; }
}
