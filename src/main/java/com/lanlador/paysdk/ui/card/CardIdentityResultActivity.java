/*
 * Shows the result of a bank-card authentication check for one of four states passed in the
 * launching intent's "type" extra, choosing the icon, status text and buttons for that state.
 * onCreate reads the extras before initViews because initViews branches on type and on the
 * optional title. onClick then routes the taps: back closes, the main button opens page 80 first
 * for the unauthenticated and failed states, the phone link opens the dialer, and the second
 * button closes pages 81 and 80 if they are found and then this screen.
 */
package com.lanlador.paysdk.ui.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.ui.ExActivity;

/**
 * 银行卡认证结果
 */
public class CardIdentityResultActivity extends ExActivity implements
        View.OnClickListener {

    /**
     * 银行卡未认证  0
     * 银行卡正在认证  1
     * 银行卡已认证     2
     * 银行卡认证失败   3
     */
    private int type;
    /**
     * Optional heading from the "title" extra; it stays null when the key is absent, and initViews
     * then uses the default heading.
     */
    private String titleText;
    private TextView tvTitle;
    private String statusText;
    private String detailText;
    private ImageView backImage;
    private ImageView iconImage;
    private TextView telView;
    private TextView successPayView;
    private TextView detailView;
    private LinearLayout contentLayout;
    private LinearLayout footerLayout;
    private TextView submitView;
    private TextView submit2View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.proc_result_paysdk);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing "type" key gives 0, and with no extras at all the field keeps its default
            // 0, so either way the unauthenticated layout is shown.
            type = bundle.getInt("type", 0);
            if (bundle.containsKey("title")) {
                titleText = bundle.getString("title");
            }
        }
        initViews();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.img_back);
        backImage.setOnClickListener(this);
        iconImage = (ImageView) findViewById(R.id.ivIcon);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        if (titleText != null) {
            tvTitle.setText(titleText);
        } else {
            tvTitle.setText("银行卡认证");
        }
        telView = (TextView) findViewById(R.id.tv_tel);
        // OR-ing the underline flag into the current paint flags keeps any flags already set on
        // the link.
        telView.getPaint().setFlags(telView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        telView.setOnClickListener(this);
        successPayView = (TextView) findViewById(R.id.tv_successpay);
        successPayView.setText(statusText);
        detailView = (TextView) findViewById(R.id.tv_detail);
        detailView.setText(detailText);
        submitView = (TextView) findViewById(R.id.tvSubmit);
        submitView.setOnClickListener(this);

        submit2View = (TextView) findViewById(R.id.btnSubmit2);
        // This default label is kept for states 1 and 2; cases 0 and 3 overwrite it.
        submitView.setText("确定");
        // A type outside 0 to 3 matches no case, so the icon stays as the layout has it and the
        // second button stays as the layout declares it.
        switch (type) {
            // 银行卡未认证
            case 0:
                submitView.setText("去认证");
                // The second button is shown and made clickable only in states 0 and 3, the two
                // states with a next step.
                submit2View.setVisibility(View.VISIBLE);
                submit2View.setOnClickListener(this);
                iconImage.setImageResource(R.drawable.image_cryface_paysdk);
                successPayView.setText("交易卡未认证");
                break;
            // 银行卡正在认证
            case 1:
                iconImage.setImageResource(R.drawable.image_cryface_paysdk);
                successPayView.setText("交易卡正在审核中");
                break;
            // 银行卡已认证
            case 2:
                iconImage.setImageResource(R.drawable.image_smileface_paysdk);
                successPayView.setText("交易卡已认证");
                break;
            // 银行卡认证失败
            case 3:
                submitView.setText("重新认证");
                submit2View.setVisibility(View.VISIBLE);
                submit2View.setOnClickListener(this);
                iconImage.setImageResource(R.drawable.image_cryface_paysdk);
                successPayView.setText("交易卡认证不通过");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.tvSubmit) {
            // Only states 0 and 3 open the authentication page; in states 1 and 2 this button just
            // closes the screen.
            if (type == 0 || type == 3) {//认证
                Bundle bundle = new Bundle();
                bundle.putBoolean("FLAG_GO_IDENTITY", true);
                // The page is started before finish() runs, with FLAG_GO_IDENTITY set to true.
                UiEnvService.getInstance().startPage(80, bundle);
            }
            finish();
        } else if (v.getId() == R.id.tv_tel) {
            // The dialed number is whatever text the link currently shows, put into a "tel:" URI;
            // ACTION_DIAL opens the dialer with it filled in and does not place the call.
            String phoneNo = telView.getText().toString();
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                    + phoneNo));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (v.getId() == R.id.btnSubmit2) {
            // 关闭相关页面后退出
            Activity activity = UiEnvService.getInstance().findActivity(81);
            if (activity != null) {
                activity.finish();
            }
            Activity activity2 = UiEnvService.getInstance().findActivity(80);
            if (activity2 != null) {
                activity2.finish();
            }
            finish();
        }
    }
}
