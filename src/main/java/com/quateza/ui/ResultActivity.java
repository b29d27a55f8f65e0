/*
 * Shows the result of a payment whose amount and code arrive as the intent extras "money" and
 * "result". onCreate binds the views and sends both extras, with the stored session, in a GET
 * request. The callback parses the JSON reply, fills in the time, amount and status texts, and
 * unlocks the confirm button. A five-second ResultCountDownTimer is started only for or_status 3;
 * it updates a seconds label and then returns to MainActivity the same way the confirm button
 * does. The confirm button, back arrow, hardware back key and onDestroy all cancel that timer.
 */
package com.quateza.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.ProgressLinearLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends BaseWhiteActivity {

    private ImageView backButton;
    private TextView resultView;
    private TextView transactionTimeView;
    private TextView moneyView;
    private Button confirmButton;
    private TextView timeView;
    private TextView titleView;
    private ProgressLinearLayout progressLayout;
    /**
     * Created once in onCreate and shared by the query callback, which starts it, and by the exit
     * handlers and onDestroy, which cancel it.
     */
    private ResultCountDownTimer countDownTimer;
    private String money = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // 5000 ms with 1000 ms ticks makes the label count down by whole seconds from about 5
        // before onFinish runs.
        countDownTimer = new ResultCountDownTimer(5 * 1000, 1000);
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        resultView = (TextView) findViewById(R.id.tv_result);
        transactionTimeView = (TextView) findViewById(R.id.tv_jiaoyitime);
        timeView = (TextView) findViewById(R.id.tv_time);
        moneyView = (TextView) findViewById(R.id.tv_money);
        confirmButton = (Button) findViewById(R.id.btn_confrom);
        String resultText = getIntent().getStringExtra("result");

        // The same string is later fed to Double.parseDouble for display, so it is expected to
        // hold a plain number.
        money = getIntent().getStringExtra("money");
        queryPayStatus(money, resultText);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countDownTimer.cancel();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // setOnClickListener makes the button clickable, so it has to be disabled after the
        // listener is set. It is re-enabled only when the reply carries ec 200.
        confirmButton.setClickable(false);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                countDownTimer.cancel();
            }
        });
    }

    /**
     * Always shows two decimals and at least one integer digit, e.g. 5 becomes "5.00" and 0.5
     * becomes "0.50".
     */
    private DecimalFormat priceFormat = new DecimalFormat("##0.00");


    /**
     * s is the amount and code is the "result" extra. Progress is shown around the request through
     * onStart and onFinish below.
     */
    private void queryPayStatus(final String s, String code) {
        // Uri.encode escapes characters such as '&' or spaces, so the amount and code cannot break
        // the query string.
        String url = AppConstants.scanUserUrl + PrefUtils.getString(this, "session") + "&money=" + Uri.encode(s) + "&code=" + Uri.encode(code);
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {


            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String object) {
                try {
                    JSONObject obj = new JSONObject(object);
                    // ec is the status code and em the message shown when ec is not 200.
                    int code = obj.getInt("ec");

                    String msg = obj.getString("em");

                    if (code == 200) {

                        // The transaction time is the device clock at the moment the reply is
                        // handled, not a value from the server.
                        Date d = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String dateNowStr = sdf.format(d);
                        transactionTimeView.setText(dateNowStr);
                        moneyView.setText("\u00a5\r\uff1a" + priceFormat.format(Double.parseDouble(s)));
                        confirmButton.setClickable(true);

                        JSONObject dataObj = obj.getJSONObject("data");
                        int orstatus = dataObj.getInt("or_status");
                        // Any or_status other than 2, 3 or 4 leaves the result and title texts as
                        // laid out, with only the time and amount filled in.
                        if (orstatus == 2) {
                            resultView.setText("待收款金额");
                            titleView.setText("等待支付");
                            ToastUtils.showToast(getApplicationContext(), "支付处理中");
                        } else if (orstatus == 3) {
                            countDownTimer.start();
                            resultView.setText("收款成功");
                            titleView.setText("收款成功");
                            ToastUtils.showToast(getApplicationContext(), "支付成功");
                        } else if (orstatus == 4) {
                            resultView.setText("支付失败");
                            titleView.setText("支付失败");
                            ToastUtils.showToast(getApplicationContext(), "支付失败");
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);

            }

            @Override
            public void onStart() {
                super.onStart();
                progressLayout.showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.hideProgress();
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes directly and stops the timer, so its onFinish cannot reopen
        // MainActivity. It returns true so the default back handling does not run as well.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                countDownTimer.cancel();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Covers exits that bypass the buttons, such as the system destroying the activity.
        countDownTimer.cancel();
        super.onDestroy();
    }

    class ResultCountDownTimer extends CountDownTimer {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 4999 ms left shows as 4.
            String countDown = String.format(getResources().getString(R.string.xxsm_time), millisUntilFinished / 1000 + "");
            timeView.setText(countDown);
        }

        public ResultCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity forward and removes
            // activities above it instead of stacking a new copy.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }
    }
}
