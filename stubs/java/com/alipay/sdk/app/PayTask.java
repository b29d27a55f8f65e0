/*
 * Stand-in for the Alipay SDK's PayTask (billing). The Alipay app is stood in: payV2 answers
 * unpaid, resultStatus "6001" (用户中途取消), unless test code set resultStatusForTests
 * (e.g. "9000"). Called on a worker thread, as the SDK requires.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Test code only: the resultStatus the stand-in Alipay answers (null: unpaid). */
    public static volatile String resultStatusForTests = null;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = resultStatusForTests == null ? "6001" : resultStatusForTests;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "" : "用户中途取消");
        result.put("result", "9000".equals(status)
                ? "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}" : "");
        return result;
    }
}
