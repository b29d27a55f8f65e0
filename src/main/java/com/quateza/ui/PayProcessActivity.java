/*
 * Waits for a QR-code payment to settle and then routes to a result screen. Two timers started
 * together in onCreate each call queryPayResult once when they run out, at three and five seconds,
 * so the server is queried up to twice; onDestroy cancels any timer still running. A response
 * whose is_success is "1" opens PayResultActivity with the amount, "2" opens MerOpenFailActivity
 * with the server's error message, and any other value keeps this screen up, showing the error
 * message only from the second query onward. The confirm button returns to MainActivity.
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.bean.ReceiveSuccessBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayProcessActivity extends BaseWhiteActivity {

    private String session;

    private String orderNo;
    private String money;

    private TextView moneyText;
    private TextView contentText;
    private Button confirmButton;
    private ImageView qrImage;

    private LongCountDownTimer longTimer;
    private ShortCountDownTimer shortTimer;

    //二维码收款后查询订单结果
    private ReceiveSuccessBean receiveResult;
    /**
     * True until the first code-200 response has been handled; while true, a still-pending result
     * leaves the status text unchanged.
     */
    private boolean firstQuery = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_process);

        confirmButton = (Button) findViewById(R.id.btn_confrom);
        qrImage = (ImageView) findViewById(R.id.img_qr);
        // The cast requires the image's background to be an AnimationDrawable; starting it runs
        // the animation while the query is pending.
        AnimationDrawable drawable = (AnimationDrawable) qrImage.getBackground();
        drawable.start();

        session = PrefUtils.getString(this, "session");
        orderNo = getIntent().getStringExtra("orderNo");
        money = getIntent().getStringExtra("money");
        moneyText = (TextView) findViewById(R.id.tv_money);
        contentText = (TextView) findViewById(R.id.tv_content2);
        moneyText.setText(money);

        // The tick interval matters little because onTick does nothing; only each timer's total
        // duration, 3000 ms and 5000 ms, decides when a query is sent.
        shortTimer = new ShortCountDownTimer(3000, 1000);
        longTimer = new LongCountDownTimer(5000, 1000);
        shortTimer.start();
        longTimer.start();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // With CLEAR_TOP and SINGLE_TOP together, an existing MainActivity in the task is
                // brought to the front and reused, and the activities above it, this one included,
                // are removed.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a timer that has not yet finished from querying, and possibly
        // starting a result screen, after this activity is gone.
        if (shortTimer != null) {
            shortTimer.cancel();
        }

        if (longTimer != null) {
            longTimer.cancel();
        }
    }

    /**
     * One status query for orderNo; a success or failure result starts the matching screen and
     * finishes this one, which also cancels the other timer through onDestroy.
     */
    private void queryPayResult() {
        HttpRequest.get(this, AppConstants.receiveSuccessUrl + session + "&order_no=" + orderNo,
                new BaseHttpRequestCallback() {
                    @Override
                    protected void onSuccess(Object obj) {
                        handleResult((String) obj);
                    }

                    protected void handleResult(String result) {
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            int ec = resultJson.getInt("ec");
                            String em = resultJson.getString("em");
                            if (ec == 200) {
                                JSONObject dataJson = resultJson.getJSONObject("data");
                                receiveResult = new Gson().fromJson(dataJson.toString(), ReceiveSuccessBean.class);
                                //支付成功
                                if (receiveResult.getIs_success().equals("1")) {
                                    Intent intent = new Intent(PayProcessActivity.this, PayResultActivity.class);
                                    intent.putExtra("title", "交易结果");
                                    intent.putExtra("money", money);
                                    startActivity(intent);
                                    PayProcessActivity.this.finish();
                                }
                                //支付失败
                                else if (receiveResult.getIs_success().equals("2")) {
                                    Intent intent = new Intent(PayProcessActivity.this, MerOpenFailActivity.class);
                                    intent.putExtra("title", "交易结果");
                                    intent.putExtra("msg", receiveResult.getError_msg());
                                    startActivity(intent);
                                    PayProcessActivity.this.finish();
                                }
                                else {
                                    if (!firstQuery) {
                                        //错误信息
                                        contentText.setText(receiveResult.getError_msg());
                                    }
                                }
                                // Set after every code-200 response, so for example the 5-second
                                // query after a pending 3-second one shows the error message text.
                                firstQuery = false;
                            } else {
                                //错误信息
                                ToastUtils.showToast(PayProcessActivity.this, em);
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
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Fires the first status query three seconds after onCreate.
     */
    class ShortCountDownTimer extends CountDownTimer {

        public ShortCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (shortTimer != null) {
                shortTimer.cancel();
            }
            queryPayResult();
        }
    }

    /**
     * Fires the second status query five seconds after onCreate, when the first did not already
     * finish the activity.
     */
    class LongCountDownTimer extends CountDownTimer {

        public LongCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if (longTimer != null) {
                longTimer.cancel();
            }
            queryPayResult();
        }
    }
}
