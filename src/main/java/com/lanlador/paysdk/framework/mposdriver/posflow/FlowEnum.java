package com.lanlador.paysdk.framework.mposdriver.posflow;

/**
 * 刷卡流程枚举
 */
public class FlowEnum {
    /** 界面动画 */
    public enum EnumAnim {
        PlsPlugOrOnDev(1), PlsConnectDev(2), DevSigning(3), PlsSwiper(4), PlsSwiperPwd(5), PlsNfc(6), PlsInsert(7);

        private final int code;

        EnumAnim(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public static EnumAnim GetEnumAnim(int code) {
            for (EnumAnim a : values()) {
                if (a.code == code) return a;
            }
            return null;
        }
    }

    /** 流程步骤 */
    public enum EnumFlowStep {
        ConnectDev, GetKsn, CheckDev, SignTpk, ReadCard, PreProcessCardInfo
    }
}
