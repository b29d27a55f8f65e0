package com.lanlador.paysdk.framework;

/**
 * SDK 枚举定义
 */
public class EnumClass {

    /** 流程返回码 */
    public enum RET_CODE {
        RET_CODE_NONE("无"),
        RET_CODE_INVALID_PARAMS("参数错误"),
        RET_CODE_PAYSDK_LOCKED("PaySdk已锁定,请先结束当前流程"),
        RET_CODE_UNAVAILABLE_BUSI("业务暂不可用"),
        RET_CODE_INTERRUPT("流程已中断"),
        RET_CODE_NO_AUTHENTICATION("用户未实名认证"),
        RET_CODE_NO_BINDEDCARD("用户未绑定收款银行卡"),
        RET_CODE_INVALID_TOKEN("用户令牌无效"),
        RET_CODE_INVALID_OPEMODE("操作方式不符"),
        RET_CODE_PAY_SUCCESS("交易成功");

        public String msg;

        RET_CODE(String msg) {
            this.msg = msg;
        }
    }

    /** 流程类型 */
    public enum TYPE_FLOW {
        TYPE_PAY, TYPE_BINDDEV
    }

    /** 到账类型 */
    public enum TYPE_GETFUND {
        TYPE_GETFUND_DEFAULT_D0,
        TYPE_GETFUND_DEFAULT_T1,
        TYPE_GETFUND_DEFAULT_SELECT,
        TYPE_GETFUND_CUSTOM_INDUSTRY_D0,
        TYPE_GETFUND_CUSTOM_INDUSTRY_T1,
        TYPE_GETFUND_CUSTOM_MERCHANT_D0,
        TYPE_GETFUND_CUSTOM_MERCHANT_T1,
        TYPE_GETFUND_CUSTOM_MERCHANT_CHOICE_INDUSTRY_D0,
        TYPE_GETFUND_CUSTOM_MERCHANT_CHOICE_INDUSTRY_T1,
        TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_D0,
        TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_T1
    }

    /** 操作方式 */
    public enum TYPE_OPEMODE {
        TYPE_NORMAL("1"), TYPE_NFC("2"), TYPE_SAC("3"), TYPE_MOBILE_NFC("4");

        public String code;

        TYPE_OPEMODE(String code) {
            this.code = code;
        }
    }

    /** 推荐商户方式 */
    public enum TYPE_RCMD_MERCHANT {
        TYPE_FIRST, TYPE_RANDOM
    }

    /** 到账方式 */
    public enum TYPE_ARRIVE {
        TYPE_ARRIVE_D0("0"), TYPE_ARRIVE_T1("1");

        public String code;

        TYPE_ARRIVE(String code) {
            this.code = code;
        }
    }

    /** 业务代码 */
    public enum BusiCode {
        TYPE_BUSICODE_GETFUND_D0("3023"),
        TYPE_BUSICODE_GETFUND_T1("3022"),
        TYPE_BUSICODE_GETFUND_D0_NFC("3033"),
        TYPE_BUSICODE_GETFUND_T1_NFC("3032"),
        TYPE_BUSICODE_GETFUND_CUSTOM_MERCHANT_D0("3043"),
        TYPE_BUSICODE_GETFUND_CUSTOM_MERCHANT_T1("3042"),
        TYPE_BUSICODE_GETFUND_CUSTOM_MERCHANT_D0_NFC("3053"),
        TYPE_BUSICODE_GETFUND_CUSTOM_MERCHANT_T1_NFC("3052"),
        TYPE_BUSICODE_GETFUND_SAC("3063");

        public String busiCode;

        BusiCode(String busiCode) {
            this.busiCode = busiCode;
        }
    }

    /** 业务状态 */
    public enum BusiStatus {
        TYPE_BUSI_STATUS_UNKNOW("-1"), TYPE_BUSI_STATUS_AVAILABLE("1"), TYPE_BUSI_STATUS_UNAVAILABLE("0");

        public String code;

        BusiStatus(String code) {
            this.code = code;
        }
    }

    /** 图片类型 */
    public enum ImgType {
        TYPE_SIGN
    }

    /** 上传类型 */
    public enum UploadType {
        TYPE_SIGN
    }
}
