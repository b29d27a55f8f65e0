package com.quateza.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quateza.jiujiu.R;

/**
 * 版本更新页：显示更新说明，"立即更新"交给系统下载管理器下载安装包；强制更新时不能取消。
 * 由 AppDownloader 以 REQUEST_CODE_DOWNLOAD 启动。
 */
public class DownloadActivity extends Activity implements View.OnClickListener {

    private String appName;
    private String url;
    private boolean force;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        appName = getIntent().getStringExtra("extra_download_app_name");
        url = getIntent().getStringExtra("extra_url");
        force = getIntent().getBooleanExtra("extra_force", false);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("extra_title"));
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("extra_download_description"));
        Button cancelButton = (Button) findViewById(R.id.btn_cancle);
        cancelButton.setVisibility(force ? View.GONE : View.VISIBLE);
        cancelButton.setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        setFinishOnTouchOutside(!force);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (TextUtils.isEmpty(url)) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                // 下载到公共下载目录，完成后由系统通知栏打开安装
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setTitle(appName);
                request.setDescription(getIntent().getStringExtra("extra_title"));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, appName + ".apk");
                ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                ((TextView) findViewById(R.id.tv_content)).setText("正在下载，请稍候...");
                setResult(RESULT_OK);
                if (!force) finish();
                break;
            case R.id.btn_cancle:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && force) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
