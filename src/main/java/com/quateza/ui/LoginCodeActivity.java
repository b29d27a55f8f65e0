/*
 * Completes an SMS-code login. It shows the number and waits for a six-digit code, then sends it
 * with the timestamp and signature received from the send-code request. A 60-second countdown
 * gates resending, and each successful resend refreshes those two values. On success it saves the
 * returned user record and session, clears WebView cookies and broadcasts a login action. It then
 * either opens ChangePwdActivity or finishes after one second via LoginSuccessHandler. A code 300
 * reply opens registration instead.
 */
package com.quateza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCodeActivity extends BaseWhiteActivity{
    private TextView phoneText, resendButton;
    private EditText codeInput;
    private String account, timestamp, signature;
    /**
     * A 60 s countdown ticking once per second; it is started in onCreate and again after each
     * successful resend.
     */
    private ResendCountDownTimer countDownTimer = new ResendCountDownTimer(60 * 1000, 1000);
    private PersonDBManager personDb = null;
    private ImageView backButton;
    /**
     * Created in onCreate on the main thread, so its delayed message finishes the activity on that
     * thread.
     */
    private Handler loginHandler;
    private final int REQUEST_CHANGE_PWD = 13;
    private final int REQUEST_REGISTER=12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);
        DensityUtils.setStatusBarColor(this, getResources().getColor(android.R.color.white));
        personDb = CommonUtils.getPersonDBManager(this);
        loginHandler = new LoginSuccessHandler();
        // The timer starts before resendButton is looked up. Its ticks arrive as main-thread
        // messages, so the first one runs after onCreate has assigned the view.
        countDownTimer.start();
        account = getIntent().getStringExtra("account");
        // timestamp and signature pair with the code sent for account; verifyCode refuses to send
        // without them.
        timestamp = getIntent().getStringExtra("timestamp");
        signature = getIntent().getStringExtra("signature");
        resendButton = (TextView) findViewById(R.id.tv_getCode);
        backButton =(ImageView)findViewById(R.id.top_back);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        codeInput = (EditText) findViewById(R.id.et_code);
        phoneText.setText(account);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Verification fires each time the text reaches exactly six characters, so
                // deleting and retyping a digit sends another request.
                if (editable.length() == 6) {
                    String code = editable.toString();
                    verifyCode(code);
                }
            }
        });
        backButton.setOnClickListener(v->onBackClicked(v));
        // setOnClickListener makes the view clickable, but each countdown tick turns that off
        // again until onFinish.
        resendButton.setOnClickListener(v->onResendClicked(v));
    }
    private void onBackClicked(View view){
        finish();
    }
    private void onResendClicked(View view) {
        requestCode();
    }


    /**
     * 验证登录验证码
     * @param code 验证码
     */
    private void verifyCode(String code) {
        if(code.equals("")) {
            ToastUtils.showToast(getApplicationContext(), R.string.noAccountCode);
            return;
        }
        // Empty values mean no send-code reply supplied them, so the user is asked to request a
        // new code.
        if(timestamp.equals("") || signature.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请重新获取验证码");
            return;
        }
        // The code goes out as a GET query together with the phone, plus the signature and
        // timestamp from the last send-code reply.
        String url = AppConstants.codeLoginUrl + "&phone=" + account + "&code=" + code;
        url += "&signature=" + signature + "&timestamp=" + timestamp + "&type=2";
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object object) {
                handleVerifyResponse((String) object);
            }

            protected void handleVerifyResponse(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int code = jsonObject.getInt("ec");
                    String msg = jsonObject.getString("em");
                    // The server message is shown before the result code is checked, so it appears
                    // for every reply that parses.
                    ToastUtils.showToast(getApplicationContext(), msg);
                    if (code == 200) {
                        // RESULT_OK is set first so it is already in place whichever way the
                        // activity finishes below.
                        setResult(Activity.RESULT_OK);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (getCurrentFocus() != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        // The whole data object maps onto PersonBean through Gson and is saved
                        // before plum_session_api is read. If that key is missing, a JSONException
                        // ends the handler after the person is already stored.
                        PersonBean person = gson.fromJson(dataJson.toString(), PersonBean.class);
                        personDb.savePerson(person);
                        PrefUtils.putString(LoginCodeActivity.this, "session", dataJson.getString("plum_session_api"));
                        clearSessionCookies();
                        // The broadcast uses this literal action string, so only receivers
                        // registered for exactly that string get it.
                        Intent intent = new Intent("Intent.ACTION_INSERT_MAIN");
                        sendBroadcast(intent);
                        // has_password "1" leads to ChangePwdActivity. Any other value, or a
                        // missing key, finishes after a 1000 ms delay through LoginSuccessHandler.
                        if (dataJson.has("has_password")) {
                            String hasPwd = dataJson.getString("has_password");
                            if (hasPwd.equals("1")) {
                                Intent intent2 = new Intent(LoginCodeActivity.this, ChangePwdActivity.class);
                                startActivityForResult(intent2, REQUEST_CHANGE_PWD);
                            } else {
                                loginHandler.sendEmptyMessageDelayed(100, 1000);
                            }
                        } else {
                            loginHandler.sendEmptyMessageDelayed(100, 1000);
                        }
                    } else if (code == 300) {
                        Intent intent = new Intent(getApplicationContext(), RegisterNewActivity.class);
                        intent.putExtra("phone", account);
                        startActivityForResult(intent, REQUEST_REGISTER);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // No message is shown for a failed verify request, unlike the failure handler in
                // requestCode.
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog stays up until onFinish dismisses it.
                CommonUtils.showProgressDialog("请稍候...", LoginCodeActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * 获取登录验证码
     */
    private void requestCode() {
        // Checks the number passed in by the previous screen, since this screen only displays it.
        if(account.equals("")) {
            ToastUtils.showToast(getApplicationContext(), R.string.noAccount);
            return;
        }
        boolean isMobile = CommonUtils.isValidMobile(account);
        if (!isMobile) {
            ToastUtils.showToast(getApplicationContext(), R.string.Accountype);
            return;
        }
        // The dialog is shown before the request is sent, and is closed in both onFailure and
        // onFinish.
        CommonUtils.showProgressDialog("请稍候...", this);
        // Same token derivation as the send-code request in LoginByCodeActivity: the MD5 of the
        // number's MD5 plus a fixed suffix, cut to eight characters and upper-cased.
        String tel = Md5Utils.md5Lower(account);
        String token = Md5Utils.md5Lower(tel + "TOKEN_SALT_PLACEHOLDER");
        token = token.substring(1, 5) + token.substring(token.length() - 6, token.length() - 2);
        token = token.toUpperCase();
        String url = AppConstants.loginSendCodeUrl + "&phone=" + account + "&token=" + token;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object object) {
                handleRequestResponse((String) object);
            }

            protected void handleRequestResponse(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String msg = jsonObject.getString("em");
                    int code = jsonObject.getInt("ec");
                    if (code == 200) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        // The new values replace the pair used by verifyCode, and the countdown
                        // restarts from 60 s.
                        timestamp = dataJson.getString("timestamp");
                        signature = dataJson.getString("signature");
                        countDownTimer.start();
                    }
                    ToastUtils.showToast(getApplicationContext(), msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                CommonUtils.dismissProgressDialog();
                ToastUtils.showToast(getApplicationContext(), "请检查网络");
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * 清除SESSION
     */
    public void clearSessionCookies() {
        // The sync manager is created before CookieManager is used, as older WebView versions
        // require. removeAllCookie then clears every cookie in the app's WebView store, not only
        // session cookies.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A password-change return ends the screen with RESULT_OK whatever its result code,
            // since the login has already succeeded by then.
            case REQUEST_CHANGE_PWD:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case REQUEST_REGISTER:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled so that no tick touches resendButton after the activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * 倒计时，等待重新获取
     */
    class ResendCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,400 ms left shows as 59.
            resendButton.setText(millisUntilFinished / 1000 + "s后获取");
            // Each tick keeps the button disabled and in the grey style.
            resendButton.setClickable(false);
            resendButton.setBackgroundResource(R.drawable.btn_shap_radius_25_af1);
            resendButton.setTextColor(getResources().getColor(R.color.gray_A8));
        }

        @Override
        public void onFinish() {
            // At zero, the button becomes clickable again and switches to the active style.
            resendButton.setText("重新发送");
            resendButton.setClickable(true);
            resendButton.setBackgroundResource(R.drawable.btn_shap_radius_25_333);
            resendButton.setTextColor(getResources().getColor(R.color.white));
        }
    }
    /**
     * Handles any message the same way, ignoring its what code: it stores againlogin as "2" in
     * preferences, returns RESULT_OK and finishes.
     */
    private class LoginSuccessHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PrefUtils.saveString(LoginCodeActivity.this.getApplicationContext(), "againlogin", "2");
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
