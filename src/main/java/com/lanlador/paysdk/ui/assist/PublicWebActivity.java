package com.lanlador.paysdk.ui.assist;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.framework.ui.ExActivity;

/**
 * 网页(协议、说明): 打开 extras 的 url, 标题为 title
 */
public class PublicWebActivity extends ExActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_web_paysdk);
        Bundle extras = getIntent().getExtras();
        String url = extras == null ? null : extras.getString("url");
        ((TextView) findViewById(R.id.tv_title)).setText(extras == null ? "" : extras.getString("title", ""));
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
