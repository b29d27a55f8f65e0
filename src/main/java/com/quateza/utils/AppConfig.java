package com.quateza.utils;

/**
 * 接口地址 (AppConstants 的另一个名字, 同一套地址), 另加测评支付和还款提醒设置的接口.
 */
public class AppConfig extends AppConstants {

    public static String deviceApplySelectUrl = api("deviceApplySelect") + SESSION;
    public static String evaluationPayUrl = api("evaluationPay") + SESSION;
    public static String evaluationSeeResultUrl = api("evaluationSeeResult") + SESSION;
    public static String recordSetNoticeUrl = api("recordSetNotice") + SESSION;
}
