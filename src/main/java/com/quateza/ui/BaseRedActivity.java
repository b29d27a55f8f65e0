package com.quateza.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.quateza.jiujiu.R;
import com.quateza.utils.DensityUtils;
import com.quateza.views.LoadingDialog;

/**
 * 红色标题栏页面的基类，与 BaseWhiteActivity 相同，只是状态栏为红色。
 */
public class BaseRedActivity extends AppCompatActivity implements HttpCycleContext {

    protected final String httpTaskKey = "HttpTaskKey_" + hashCode();

    LoadingDialog loadingDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DensityUtils.adapt(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0xFFE53935);
        }
        loadingDialog = new LoadingDialog.Builder(this).setMessage("加载中...").setShowMessage(true).setCancelable(false).create();
    }
    @Override
    public String getHttpTaskKey() {
        return httpTaskKey;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpTaskHandler.getInstance().removeTask(httpTaskKey);
    }

    protected void setTopTitle(String text) {
        if (findViewById(R.id.top_title) == null) return;
        ((TextView) findViewById(R.id.top_title)).setText(text);
    }

    protected void setBackListener(View.OnClickListener listener) {
        if (findViewById(R.id.top_back) == null) return;
        findViewById(R.id.top_back).setOnClickListener(listener);
    }
}
