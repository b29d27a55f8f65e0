package com.quateza.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 下载APP网页：页面里的下载交给系统浏览器
 * extras: title, url
 */
public class WebviewDownActivity extends WebviewServiceActivity {

    @Override
    protected void initViews() {
        super.initViews();
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String link, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
