/*
 * Runs the password-reset screen: the user requests an SMS code for a phone, then submits phone,
 * code and new password. requestSmsCode stores the server's timestamp and signature. submitReset
 * rebuilds that signature locally from phone, code, timestamp and a fixed key, and sends nothing
 * when the two differ. The reset request carries timestamp and signature in its query string, and
 * an "ec" of 200 closes the screen. A two-minute count-down keeps the get-code view disabled after
 * a code is sent.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.ToastUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class ResetpwdActivity extends BaseWhiteActivity implements View.OnClickListener{

    private ImageView backView;           // 返回按钮
    private TextView titleView;           // 页面标题
    private EditText phoneInput;          // 手机号
    private EditText codeInput;           // 验证码
    private EditText passwordInput;       // 密码
    private TextView getCodeView;         // 获取验证码
    private Button confirmButton;         // 提交重置

    /**
     * Built in onCreate with 120000 ms and 1000 ms ticks, started only on a successful code
     * request, and cancelled in onDestroy.
     */
    private SmsCountDownTimer countDownTimer;
    /**
     * Empty until a code request succeeds. submitReset requires both, and it also recomputes the
     * signature from the timestamp.
     */
    private String timestamp = "";         // 短信时间戳
    private String signature = "";         // 短信验证签名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpwd);
        DensityUtils.setStatusBarColor(this, getResources().getColor(android.R.color.white));
        countDownTimer = new SmsCountDownTimer(120000, 1000);
        initViews();
    }

    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }

    // 初始化控件
    private void initViews() {
        backView = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(R.string.setpd_title);

        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_code);
        passwordInput = (EditText) findViewById(R.id.et_password);
        getCodeView = (TextView) findViewById(R.id.tv_getCode);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        getCodeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:     // 返回键
                finish();
                break;
            case R.id.tv_getCode:    // 短信验证码
                requestSmsCode();
                break;
            case R.id.btn_confirm:   // 提交重置
                submitReset();
                break;
        }
    }

    // 点击提交找回密码
    private void submitReset(){
        // No watcher formats this field, and the phone is used exactly as typed, including any
        // spaces; the signature check below hashes this text.
        String phone = phoneInput.getText().toString();
        if (phone.equals("")){
            ToastUtils.showToast(getApplicationContext(),"请输入手机号");
            return;
        }
        String code = codeInput.getText().toString();
        if ( code.equals("") ) {
            ToastUtils.showToast(getApplicationContext(),"请输入手机验证码");
            return;
        }
        String password = passwordInput.getText().toString();
        if (password.equals("")||password.length()<6){
            ToastUtils.showToast(getApplicationContext(),"请输入6至30位密码");
            return;
        }
        if (timestamp.equals("")||signature.equals("")){
            ToastUtils.showToast(getApplicationContext(),"请重新获取验证码");
            return;
        }
        // 计算短信验证签名
        String[] smsArray = {phone,code,timestamp,"YOUR_SMS_SIGN_KEY"};
        Arrays.sort(smsArray);
        String smsSign = "";
        for (int i=0;i<smsArray.length;i++){
            smsSign += smsArray[i];
        }
        // The joined text is hashed to lower-case MD5 and must equal the server's signature
        // exactly.
        smsSign = Md5Utils.md5Lower(smsSign);
        // A mismatch, such as a wrong code or a changed phone, stops here without any network
        // call.
        if (!smsSign.equals(signature)){
            ToastUtils.showToast(getApplicationContext(),"验证码错误");
            return;
        }

        // Timestamp and signature go in the query string; phone, code and password go as form
        // data.
        final String url = AppConstants.forgetPasswordUrl + "&timestamp=" + timestamp + "&signature=" + signature;
        RequestParams params = new RequestParams();
        params.addFormDataPart("phone", phone);
        params.addFormDataPart("code", code);
        params.addFormDataPart("password", password);
        HttpRequest.post(url, params, new BaseHttpRequestCallback(){

            @Override
            protected void onSuccess(Object t) {
                String response = (String)t;
                parseResetResponse(response);
            }

            protected void parseResetResponse(String response){
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // An "ec" of 200 finishes the screen. The server's "em" toast is shown for
                    // every parsed response, after the finish when it succeeded.
                    if (jsonResponse.getInt("ec")==200){
                        finish();
                    }
                    ToastUtils.showToast(getApplicationContext(),jsonResponse.getString("em"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getApplicationContext(),"重置失败，请重试");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Shows only a network toast; this request shows no progress dialog.
                super.onFailure(errorCode, msg);
                ToastUtils.showToast(getApplicationContext(),"请检查网络");
            }
        });
    }

    // 点击获取验证码
    private void requestSmsCode() {
        // The phone is used as typed, without removing spaces, matching what submitReset later
        // hashes.
        String phone = phoneInput.getText().toString();
        if ( phone.equals("") ) {
            ToastUtils.showToast(getApplicationContext(),"请输入手机号");
            return;
        }

        // Disabled and grayed at once so a second tap cannot start another request. Each
        // non-success path restores it with the gradient background.
        getCodeView.setClickable(false);
        getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_gray);

        // 计算token
        String tempMd5 = Md5Utils.md5Lower(Md5Utils.md5Lower(phone) + "YOUR_TOKEN_SALT");
        String token = (tempMd5.substring(1,5) + tempMd5.substring(tempMd5.length()-6,tempMd5.length()-2)).toUpperCase();
        final String url = AppConstants.sendCodeUrl + "&phone=" + phone + "&token=" + token + "&type=2";
        HttpRequest.get(this,url, new BaseHttpRequestCallback(){

            @Override
            protected void onSuccess(Object t) {
                String response = (String)t;
                parseSmsResponse(response);
            }

            protected void parseSmsResponse(String response){
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // On success it stores the new timestamp and signature, starts the timer and
                    // shows data's "msg". If "msg" is missing, the catch re-enables the view while
                    // the timer runs, and the next tick disables it again.
                    if (jsonResponse.getInt("ec")==200){
                        JSONObject jsonData = jsonResponse.getJSONObject("data");
                        timestamp = jsonData.getString("timestamp");
                        signature = jsonData.getString("signature");
                        countDownTimer.start();
                        ToastUtils.showToast(getApplicationContext(),jsonData.getString("msg"));
                    }else if (jsonResponse.getInt("ec")==400){
                        String em = jsonResponse.getString("em");
                        getCodeView.setClickable(true);
                        getCodeView.setBackgroundResource(R.drawable.shape_gradient_corners5);
                        ToastUtils.showToast(getApplicationContext(),em);
                    }else {
                        getCodeView.setClickable(true);
                        getCodeView.setBackgroundResource(R.drawable.shape_gradient_corners5);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getCodeView.setClickable(true);
                    getCodeView.setBackgroundResource(R.drawable.shape_gradient_corners5);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                getCodeView.setClickable(true);
                getCodeView.setBackgroundResource(R.drawable.shape_gradient_corners5);
                ToastUtils.showToast(getApplicationContext(),"请检查网络");
            }
        });
    }

    /// 重发短信验证码计时器
    class SmsCountDownTimer extends CountDownTimer {

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            getCodeView.setClickable(false);
            getCodeView.setText(l / 1000 + "s后重发");
            getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_gray);
        }

        @Override
        public void onFinish() {
            getCodeView.setText("获取验证码");
            getCodeView.setClickable(true);
            getCodeView.setBackgroundResource(R.drawable.shape_gradient_corners5);
        }
    }


}
