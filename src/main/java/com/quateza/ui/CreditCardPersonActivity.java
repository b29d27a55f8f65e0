package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quateza.jiujiu.R;
import com.quateza.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信用卡还款开通页：首页"还款"在 status==1 时打开，extra data 为服务器返回的 JSON
 * (title, repay_url, pact_url)。显示协议页，勾选同意后进入还款页 repay_url。
 */
public class CreditCardPersonActivity extends BaseWhiteActivity implements View.OnClickListener {

    private CheckBox xieyiCheck;
    private String title = "";
    private String repayUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditcardperson);
        WebView webView = (WebView) findViewById(R.id.wv_webview);
        webView.setWebViewClient(new WebViewClient());
        xieyiCheck = (CheckBox) findViewById(R.id.cb_xieyi);
        Button nextButton = (Button) findViewById(R.id.btn_confirm);
        nextButton.setOnClickListener(this);
        setBackListener(this);
        try {
            JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
            title = data.optString("title");
            repayUrl = data.optString("repay_url");
            webView.loadUrl(data.optString("pact_url"));
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        setTopTitle(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.btn_confirm:
                if (!xieyiCheck.isChecked()) {
                    ToastUtils.showToast(getApplicationContext(), "请先阅读并同意协议");
                    return;
                }
                Intent intent = new Intent(this, WebviewServiceActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", repayUrl);
                startActivity(intent);
                finish();
                break;
        }
    }
}
