package com.quateza.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 在线客服网页
 * extras: title, url, name（用户姓名）, account（账号）：作为参数带给客服页面
 */
public class WebviewKefuActivity extends WebviewServiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String link = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(link)) {
            String name = getIntent().getStringExtra("name");
            String account = getIntent().getStringExtra("account");
            link = Uri.parse(link).buildUpon()
                    .appendQueryParameter("name", name == null ? "" : name)
                    .appendQueryParameter("account", account == null ? "" : account)
                    .build().toString();
            getIntent().putExtra("url", link);
        }
        super.onCreate(savedInstanceState);
    }
}
