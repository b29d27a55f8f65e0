/*
 * Defines the integer return codes of a PBOC transaction and carries the raw bytes the transaction
 * returned. The codes fall in three bands: 1 and -1 for plain success and failure, 201 to 215 for
 * outcomes and prompts, and -201 to -235 for errors and declines. The object keeps no code of its
 * own, only the byte array. An int code therefore has to be compared against these constants apart
 * from this object.
 */
package com.melvelia.ky.libpboc.callback;

/**
 * PBOC交易结果：返回码常量及返回数据 response
 */
public class PbocResult {

    /**
     * Transaction response bytes, set by the constructor or by setResponse; the value may be null,
     * and no length or format is enforced.
     */
    private byte[] response;

    /**
     * 成功返回结果
     */
    public static final int SDK_OK = 1;

    /**
     * 通用失败
     */
    public static final int SDK_ERR = -1;

    // -----------------------
    /**
     * 脱机批准,14F808
     */
    public static final int SDK_OfflineApprove = 201;

    /**
     * 脱机拒绝
     */
    public static final int SDK_OfflineDecline = -202;

    /**
     * 联机批准
     */
    public static final int SDK_OnlineApprove = 202;

    /**
     * 联机拒绝
     */
    public static final int SDK_OnlineDecline = -203;

    /**
     * 等待联机输入PIN，14F808
     */
    public static final int SDK_OnlineWait = 203;

    /**
     * 用户指定应用
     */
    public static final int SDK_UserSelect = 204;

    /**
     * 随机数
     */
    public static final int SDK_ShowRandNum = 205;

    /**
     * 参考情况
     */
    public static final int SDK_NeedRefer = 206;

    /**
     * 冲正
     */
    public static final int SDK_NeedReversal = 207;

    /**
     * 显示日志,14F7E0
     */
    public static final int SDK_DispLog = 208;

    /**
     * 读日志完毕,14F7D4
     */
    public static final int SDK_ReadLogEnd = 209;

    /**
     * 联机成功批准,无ARPC
     */
    public static final int SDK_TransOnlineApprove = 210;

    /**
     * 脱机成功批准
     */
    public static final int SDK_TransOfflineApprove = 211;

    /**
     * 简易流程
     */
    public static final int SDK_IccEasyFlow = 212;

    /**
     * 读电子现金余额,14F7D4
     */
    public static final int SDK_ReadECBalance = 213;

    /**
     * 交易成功批准,有ARPC
     */
    public static final int SDK_TransOK_ARPCErr = 214;

    /**
     * IC卡没有公钥
     */
    public static final int SDK_ICCNoCapk = 215;

    // -----------------------
    /**
     * 返回码基准值
     */
    private static final int SDK_ICC_EMV_OK_BASE = 200;

    /**
     * Each error code is this base minus an offset. For example, SDK_CancelTransErr is -200 - 10 =
     * -210, and SDK_Script72TimeOut is -200 - 35 = -235. Offsets 1 and 4 to 35 are used. The
     * literals -202 (SDK_OfflineDecline) and -203 (SDK_OnlineDecline) fill offsets 2 and 3, so
     * every negative code from -201 to -235 is distinct. Changing this base moves every derived
     * error but not those two literals, which could then clash with a derived value.
     */
    private static final int SDK_ICC_EMV_ERR_BASE = -200;

    /**
     * 取消交易
     */
    public static final int SDK_CancelTransErr = SDK_ICC_EMV_ERR_BASE - 10;

    /**
     * 卡片锁卡
     */
    public static final int SDK_CardBlockErr = SDK_ICC_EMV_ERR_BASE - 11;

    /**
     * 无PSE文件,移动 公交卡快速支付会默认该流程
     */
    public static final int SDK_PSENotFoundErr = SDK_ICC_EMV_ERR_BASE - 1;

    /**
     * 协议错误
     */
    public static final int SDK_IccReturnErr = SDK_ICC_EMV_ERR_BASE - 6;

    /**
     * IC卡命令错误
     */
    public static final int SDK_IccCommandErr = SDK_ICC_EMV_ERR_BASE - 5;

    /**
     * IC卡数据格式错误
     */
    public static final int SDK_IccDataFormatErr = SDK_ICC_EMV_ERR_BASE - 4;

    /**
     * GAC無應所選應用
     */
    public static final int SDK_NoAppSelErr = SDK_ICC_EMV_ERR_BASE - 7;

    /**
     * 重复数据
     */
    public static final int SDK_IccDataRedundErr = SDK_ICC_EMV_ERR_BASE - 8;

    /**
     * 交易不被接受
     */
    public static final int SDK_NotAcceptErr = SDK_ICC_EMV_ERR_BASE - 9;

    /**
     * 应用超时
     */
    public static final int SDK_AppTimeOutErr = SDK_ICC_EMV_ERR_BASE - 12;

    /**
     * 需要刷磁交易
     */
    public static final int SDK_NeedMagCardErr = SDK_ICC_EMV_ERR_BASE - 13;

    /**
     * 应用锁定
     */
    public static final int SDK_AppBlockErr = SDK_ICC_EMV_ERR_BASE - 14;

    // 当初始化时，不接受应用
    public static final int SDK_InitAppNotAcceptErr = SDK_ICC_EMV_ERR_BASE - 15;

    // 建议再试应用选择
    public static final int SDK_AppSelectTryAgainErr = SDK_ICC_EMV_ERR_BASE - 16;

    // 无日志
    public static final int SDK_NoLogErr = SDK_ICC_EMV_ERR_BASE - 17;

    // CDA验证失败
    public static final int SDK_CDAFormatErr = SDK_ICC_EMV_ERR_BASE - 18;

    // 联机拒绝
    public static final int SDK_TransOnlineDeclineErr = SDK_ICC_EMV_ERR_BASE - 19;

    // 脱机拒绝
    public static final int SDK_TransOfflineDeclineErr = SDK_ICC_EMV_ERR_BASE - 20;

    // 终止
    public static final int SDK_TransTerminateErr = SDK_ICC_EMV_ERR_BASE - 21;

    // 此交易不被接受，但ICC可尝试用含55域，95域，72域的二磁道联机
    public static final int SDK_TransNotAcceptErr = SDK_ICC_EMV_ERR_BASE - 22;

    // 建议使用PBOC,磁条交易不被接受
    public static final int SDK_UsePbocErr = SDK_ICC_EMV_ERR_BASE - 23;

    // 应用未生效
    public static final int SDK_AppEffectErr = SDK_ICC_EMV_ERR_BASE - 24;

    // 应用过期
    public static final int SDK_AppExpiredErr = SDK_ICC_EMV_ERR_BASE - 25;

    // 不支持电子现金
    public static final int SDK_ECNotSupportErr = SDK_ICC_EMV_ERR_BASE - 26;

    // EC应用中，交易被中止    14F809  脱机拒绝，14F808 联机且输入PIN
    public static final int SDK_ECLoadErr = SDK_ICC_EMV_ERR_BASE - 27;

    // 读上次卡片交易最正常日志------------------------------------参考值相同错误码
    public static final int SDK_QpbocReadLastLogErr = SDK_ICC_EMV_ERR_BASE - 29;

    // 未找到快速应用，定长
    public static final int SDK_FixedAidAbsentErr = SDK_ICC_EMV_ERR_BASE - 28;

    // EC余额小于交易金额
    public static final int SDK_EcLackBalanceErr = SDK_ICC_EMV_ERR_BASE - 30;

    // QPBOC DDA认证失败
    public static final int SDK_QpbocDDAAuthFail = SDK_ICC_EMV_ERR_BASE - 31;

    // QPBOC卡片已不存在
    public static final int SDK_QpbocNoCard = SDK_ICC_EMV_ERR_BASE - 32;

    // QPBOC多张非接卡
    public static final int SDK_QpbocMoreCards = SDK_ICC_EMV_ERR_BASE - 33;

    // QPBOC DDA未正确执行
    public static final int SDK_QpbocAuthNoPerformed = SDK_ICC_EMV_ERR_BASE - 34;

    // 等待脚本结果超时
    public static final int SDK_Script72TimeOut = SDK_ICC_EMV_ERR_BASE - 35;


    /**
     * @param response 交易返回数据
     */

    public PbocResult(byte[] response) {
        // Stores the array reference as given, without copying it, so later writes by the caller
        // to that array show through getResponse.
        this.response = response;
    }

    /**
     * Returns the very array held inside, so changing its bytes changes this object's response as
     * well.
     */
    public byte[] getResponse() {
        return response;
    }

    /**
     * Replaces the held reference, and null is accepted.
     */
    public void setResponse(byte[] response) {
        this.response = response;
    }

}
