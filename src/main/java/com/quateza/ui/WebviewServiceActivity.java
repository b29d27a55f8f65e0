package com.quateza.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.jiujiu.R;

/**
 * 网页（标题 + 链接）
 * extras: title, url; redirect_url: 打开到该地址时页面结束，返回 RESULT_OK
 */
public class WebviewServiceActivity extends BaseWhiteActivity implements View.OnClickListener {

    protected ImageView backButton;
    protected TextView titleText;
    protected WebView webView;

    protected String title;
    protected String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_service);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        initViews();
        loadPage();
    }

    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        webView = (WebView) findViewById(R.id.wv_webview);
        titleText.setText(title == null ? "" : title);
        backButton.setOnClickListener(this);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                return handleUrl(link);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                //没有传标题时显示网页标题
                if (TextUtils.isEmpty(title) && pageTitle != null) {
                    titleText.setText(pageTitle);
                }
            }
        });
    }

    protected void loadPage() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * 页面结束的地址（到达时返回 RESULT_OK）
     */
    protected String getDoneUrl() {
        return getIntent().getStringExtra("redirect_url");
    }

    /**
     * @return true 已处理，不在本页打开
     */
    protected boolean handleUrl(String link) {
        String doneUrl = getDoneUrl();
        if (!TextUtils.isEmpty(doneUrl) && link.startsWith(doneUrl)) {
            setResult(RESULT_OK);
            finish();
            return true;
        }
        if (link.startsWith("http://") || link.startsWith("https://")) {
            return false;
        }
        //tel:、weixin:、alipays: 等交给系统
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
