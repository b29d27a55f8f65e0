package com.quateza.ui;

import android.os.Build;
import android.os.Bundle;

/**
 * 红色标题栏页面的基类，与 BaseWhiteActivity 相同，只是状态栏为红色。
 */
public class BaseRedActivity extends BaseWhiteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0xFFE53935);
        }
    }
}
