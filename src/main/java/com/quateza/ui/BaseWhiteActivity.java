/*
 * Base activity that adapts screen density, prepares a non-cancelable loading dialog, and ties its
 * HTTP requests to its lifetime through a per-instance task key that is removed from
 * HttpTaskHandler in onDestroy. It also offers helpers for the shared top bar.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.quateza.jiujiu.R;
import com.quateza.utils.DensityUtils;
import com.quateza.views.LoadingDialog;

public class BaseWhiteActivity extends AppCompatActivity implements HttpCycleContext {


    /**
     * Built from hashCode at construction and returned by getHttpTaskKey, so the HTTP library can
     * group this activity's requests under it.
     */
    protected final String httpTaskKey = "HttpTaskKey_" + hashCode();

    LoadingDialog loadingDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in super.onCreate, before subclasses call setContentView.
        DensityUtils.adapt(this);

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
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();

    }



    protected void setTopTitle(String text) {
        // Both helpers do nothing when the current layout lacks the view.
        if (findViewById(R.id.top_title) == null) return;
        ((TextView) findViewById(R.id.top_title)).setText(text);
    }


    protected void setBackListener(View.OnClickListener listener) {
        if (findViewById(R.id.top_back) == null) return;
        findViewById(R.id.top_back).setOnClickListener(listener);

    }
}
