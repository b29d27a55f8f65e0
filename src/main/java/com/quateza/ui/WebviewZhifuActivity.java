package com.quateza.ui;

/**
 * 网页支付
 * extras: title, url, direct_url（支付完成后网页跳转的地址：到达时返回 RESULT_OK）
 */
public class WebviewZhifuActivity extends WebviewServiceActivity {

    @Override
    protected String getDoneUrl() {
        return getIntent().getStringExtra("direct_url");
    }
}
