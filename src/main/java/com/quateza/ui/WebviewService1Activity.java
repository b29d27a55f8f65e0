package com.quateza.ui;

import android.os.Bundle;

import com.quateza.bean.ServiceItemBean;

/**
 * 服务项网页
 * extra: service (ServiceItemBean: 标题 name, 链接 skipValue)
 */
public class WebviewService1Activity extends WebviewServiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ServiceItemBean service = (ServiceItemBean) getIntent().getSerializableExtra("service");
        if (service != null) {
            getIntent().putExtra("title", service.getName());
            getIntent().putExtra("url", service.getSkipValue());
        }
        super.onCreate(savedInstanceState);
    }
}
