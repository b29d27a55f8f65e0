/*
 * Shows the full text of one message. It takes a MessageBean passed under the "messaage" extra,
 * uses the bean's name as the page title and renders its detail string as HTML in a WebView. The
 * WebView is set up with JavaScript on, no cache, overview layout and slightly reduced text.
 */
package com.quateza.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.bean.MessageBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.PrefUtils;

/**
 * 消息提醒和信用教育详细信息
 */

public class MessageContentActivity extends BaseWhiteActivity implements View.OnClickListener{

    private ImageView backButton;
    private TextView titleText;
    private WebView webView;

    private String sessionId;
    private MessageBean message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgcontents);
        // The key "messaage" must match the key MessageListsActivity uses when it starts this
        // page. initViews reads this bean right away, so the page expects the extra to be present.
        message = (MessageBean) getIntent().getSerializableExtra("messaage");
        sessionId = PrefUtils.getString(this, "session");
        initViews();
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.top_back);
        titleText = (TextView)findViewById(R.id.top_title);
        titleText.setText(message.getName());
        webView = (WebView)findViewById(R.id.wv_msgs);

        //允许访问文件
        if (Build.VERSION.SDK_INT >= 3){
            webView.getSettings().setAllowFileAccess(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        //设置自适应屏幕
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        if (Build.VERSION.SDK_INT >= 7){
            webView.getSettings().setLoadWithOverviewMode(true);
        }
        webView.getSettings().setBlockNetworkImage(false);
        //不使用缓存，只从网络获取数据
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //文字缩放比例90%
        if (Build.VERSION.SDK_INT >= 14) {
            // Text is drawn at 90% of the default size. The version check skips this below API 14,
            // where setTextZoom does not exist.
            webView.getSettings().setTextZoom(90);
        }
        webView.requestFocus();
        backButton.setOnClickListener(this);
        // The detail field is rendered as an inline UTF-8 HTML document rather than fetched as a
        // URL. Passing null for the base URL and the history URL leaves the page with the
        // WebView's default blank origin.
        webView.loadDataWithBaseURL(null, message.getDetail(), "text/html", "utf-8",null);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so top_back is the one case to
        // handle.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }
}
