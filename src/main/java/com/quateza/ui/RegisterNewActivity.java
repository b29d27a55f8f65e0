/*
 * Runs the sign-up screen: the user enters a phone number, asks for an SMS code, then submits
 * phone, code, password and an optional referral code. requestSmsCode must succeed first, because
 * it stores the timestamp and signature that submitRegistration checks for and appends to the
 * register URL. A successful register response saves the person locally and stores the session;
 * one second later ResultHandler broadcasts, sets the result and closes the screen. Two text
 * watchers regroup the phone and referral input with spaces as the user types, and the count-down
 * timer keeps the get-code view disabled for two minutes after a code is sent.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的注册页面
 */
public class RegisterNewActivity extends BaseWhiteActivity implements View.OnClickListener {

    private Button confirmButton;         // 提交注册

    private EditText phoneInput;          // 手机号
    private EditText codeInput;           // 验证码
    private EditText passwordInput;       // 密码
    private ImageView hidePwdView;        // 隐藏密码
    private EditText inviteInput;         // 推荐码
    private TextView getCodeView;         // 获取验证码
    private ImageView backView;           // 返回按钮
    private TextView titleView;           // 页面标题
    private TextView agreementView;       // 用户协议
    private CheckBox agreementCheckBox;   // 阅读协议
    private RelativeLayout shareUserLayout;
    private TextView shareHintView;

    /**
     * Created in onCreate with 120000 ms in total and 1000 ms ticks. It is started only after the
     * server confirms a code was sent, and it is cancelled in onDestroy so ticks stop touching the
     * views of a finished screen.
     */
    private SmsCountDownTimer countDownTimer;
    /**
     * Receives the delayed message posted after a successful registration; ResultHandler treats
     * every message the same way.
     */
    private Handler handler;
    /**
     * Both stay empty until a code request gets an "ec" of 200. submitRegistration refuses to
     * submit while either is empty, so each new screen needs a fresh code request.
     */
    private String timestamp = "";         // 短信时间戳
    private String signature = "";         // 短信验证签名

    /**
     * Local store for the registered person, obtained in onCreate and written once, on a
     * successful registration.
     */
    private PersonDBManager dbManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);
        DensityUtils.setStatusBarColor(this, getResources().getColor(android.R.color.white));
        dbManager = CommonUtils.getPersonDBManager(this);
        countDownTimer = new SmsCountDownTimer(120000, 1000);
        handler = new ResultHandler();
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
        titleView.setText(R.string.zhuce_title);

        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_code);
        passwordInput = (EditText) findViewById(R.id.et_password);
        inviteInput = (EditText) findViewById(R.id.et_invite);
        getCodeView = (TextView) findViewById(R.id.tv_getCode);
        shareUserLayout = (RelativeLayout) findViewById(R.id.rl_shareUser);
        shareHintView = (TextView) findViewById(R.id.tv5);
        hidePwdView = (ImageView) findViewById(R.id.img_hidepwd);
        agreementView = (TextView) findViewById(R.id.tv_xieyi);
        agreementCheckBox = (CheckBox) findViewById(R.id.cb_xieyi);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        getCodeView.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        hidePwdView.setOnClickListener(this);
        // The confirm button is clickable only while the agreement box is checked, and its
        // background switches between red and gray to show this.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    confirmButton.setClickable(true);
                    confirmButton.setBackgroundResource(R.drawable.rect_shape_red);
                }else {
                    confirmButton.setClickable(false);
                    confirmButton.setBackgroundResource(R.drawable.rect_shape_gray);
                }
            }
        });

        // Both watchers rewrite their field's text as the user types, so any value read from these
        // fields must have its spaces removed, as submitRegistration and requestSmsCode do.
        phoneInput.addTextChangedListener(new PhoneTextWatcher());
        inviteInput.addTextChangedListener(new InviteCodeWatcher());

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
            case R.id.btn_confirm:   // 提交注册
                submitRegistration();
                break;
            case R.id.tv_xieyi:   // 阅读协议
                // Opens the agreement article in the web page screen; the extras pass the page
                // type, article type 5, the app version and the platform.
                Intent intent = new Intent(getApplicationContext(),WebPageModuleActivity.class);
                intent.putExtra("type","artical-detail");
                intent.putExtra("version",AppConstants.appVersion);
                intent.putExtra("platform","android");
                intent.putExtra("article_type",5);
                startActivity(intent);
                break;
            case R.id.img_hidepwd:   // 显示/隐藏密码
                // Flips the password field between input-type values 144 and 129 and swaps the eye
                // icon to match. Any starting type other than 144 is handled like 129 and becomes
                // 144.
                if (passwordInput.getInputType()==144){
                    passwordInput.setInputType(129);
                    hidePwdView.setImageResource(R.drawable.icon_pwdhide);
                }else {
                    passwordInput.setInputType(144);
                    hidePwdView.setImageResource(R.drawable.icon_pwdvisible);
                }
                break;
        }
    }

    // 点击提交注册
    private void submitRegistration(){
        // Strips the spaces added by PhoneTextWatcher, so a displayed "138 1234 5678" is sent as
        // 13812345678.
        String phone = phoneInput.getText().toString().replaceAll(" ","");
        if (phone.equals("")){
            ToastUtils.showToast(getApplicationContext(),"请输入手机号");
            return;
        }
        // The phone is saved under "loginphone" before the remaining checks, so it is stored even
        // when the code or password check then stops the submit.
        PrefUtils.putString(getApplicationContext(),"loginphone",phone);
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
        // These come from the last successful requestSmsCode. Without them the request would carry
        // no signature, so the user is sent back to request a code.
        if (timestamp.equals("")||signature.equals("")){
            ToastUtils.showToast(getApplicationContext(),"请重新获取验证码");
            return;
        }
        // 推荐码：非必填
        String recommendNum = inviteInput.getText().toString().replaceAll(" ","");

        // The SMS timestamp and signature travel in the query string, while the user's fields go
        // as form data.
        final String url = AppConstants.registerUrl + "&timestamp=" + timestamp + "&signature=" + signature;
        RequestParams params = new RequestParams();
        params.addFormDataPart("phone", phone);
        params.addFormDataPart("code", code);
        params.addFormDataPart("password", password);
        params.addFormDataPart("recommendNum", recommendNum);
        HttpRequest.post(url, params, new BaseHttpRequestCallback(){

            @Override
            protected void onSuccess(Object t) {
                String response = (String)t;
                parseRegisterResponse(response);
            }

            protected void parseRegisterResponse(String response){
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // The server message "em" is shown for every parsed response, success or not;
                    // only an "ec" of 200 goes on to save data.
                    ToastUtils.showToast(getApplicationContext(),jsonResponse.getString("em"));
                    if (jsonResponse.getInt("ec")==200){
                        JSONObject jsonData = jsonResponse.getJSONObject("data");
                        // Gson maps the whole data object onto PersonBean, and the person is
                        // saved. The session is then read from the same object's
                        // "plum_session_api" field; if that field is missing, a JSONException is
                        // thrown after the person has already been saved.
                        PersonBean person = new Gson().fromJson(jsonData.toString(), PersonBean.class);
                        dbManager.savePerson(person);
                        PrefUtils.putValue(RegisterNewActivity.this,"session",jsonData.getString("plum_session_api"));
                        // The posted Runnable only sends message 100 one second later. The
                        // broadcast and finish happen in ResultHandler.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(100);
                            }
                        },1000);
                        // Sets result code -1 right away; ResultHandler sets the same code again
                        // just before finishing.
                        RegisterNewActivity.this.setResult(- 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.showToast(getApplicationContext(),"请检查网络");
            }

            @Override
            public void onStart() {
                super.onStart();
                confirmButton.setClickable(false);
                confirmButton.setBackgroundResource(R.drawable.btn_shape_se);
                loadingDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                confirmButton.setClickable(true);
                confirmButton.setBackgroundResource(R.drawable.btn_shape);
                loadingDialog.dismiss();
            }
        });
    }

    // 点击获取验证码
    private void requestSmsCode() {
        // Spaces from the watcher are removed so the token and the query use the bare digits.
        String phone = phoneInput.getText().toString().replaceAll(" ","");
        if ( phone.equals("") ) {
            ToastUtils.showToast(getApplicationContext(),R.string.noAccount);
            return;
        }
        // The view is disabled before the request so repeated taps cannot send a second one. Every
        // non-success path below re-enables it; on success, the timer keeps it disabled.
        getCodeView.setClickable(false);
        // 计算token
        String tempMd5 = Md5Utils.md5Lower(Md5Utils.md5Lower(phone) + "YOUR_TOKEN_SALT");
        String token = (tempMd5.substring(1,5) + tempMd5.substring(tempMd5.length()-6,tempMd5.length()-2)).toUpperCase();
        // Sends type=1; the reset screen sends type=2 to the same URL.
        final String url = AppConstants.sendCodeUrl + "&phone=" + phone + "&token=" + token + "&type=1";
        HttpRequest.get(this,url, new BaseHttpRequestCallback(){

            @Override
            protected void onSuccess(Object t) {
                String response = (String)t;
                parseSmsResponse(response);
            }

            protected void parseSmsResponse(String response){
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String em = jsonResponse.getString("em");
                    // An "ec" of 200 stores the returned timestamp and signature, replacing any
                    // earlier pair, and starts the two-minute timer.
                    if (jsonResponse.getInt("ec")==200){
                        JSONObject jsonData = jsonResponse.getJSONObject("data");
                        timestamp = jsonData.getString("timestamp");
                        signature = jsonData.getString("signature");
                        countDownTimer.start();
                    }else if (jsonResponse.getInt("ec")==400){
                        getCodeView.setClickable(true);
                        getCodeView.setBackgroundResource(R.drawable.btn_shape);
                        ToastUtils.showToast(getApplicationContext(),em);
                    }else {
                        getCodeView.setClickable(true);
                        getCodeView.setBackgroundResource(R.drawable.btn_shape);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getCodeView.setClickable(true);
                    getCodeView.setBackgroundResource(R.drawable.btn_shape);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                getCodeView.setClickable(true);
                getCodeView.setBackgroundResource(R.drawable.btn_shape);
                ToastUtils.showToast(getApplicationContext(),"请检查网络");
            }

            @Override
            public void onStart() {
                // Uses CommonUtils' progress dialog here, not the loadingDialog used by
                // submitRegistration.
                super.onStart();
                CommonUtils.showProgressDialog("请稍候...", RegisterNewActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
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
            getCodeView.setBackgroundResource(R.drawable.btn_shape);
        }
    }

    /// 推荐码输入格式化
    class InviteCodeWatcher implements TextWatcher {
        private char[] chars;                        ///输入的字符
        int lastLength = 0;                          ///输入变化前字符长度
        int currentLength = 0;                       ///变化后长度
        boolean isFormatting = false;                ///判断是否执行格式化操作，防止死循环
        int cursorPos = 0;                           ///光标位置
        /**
         * Cleared in beforeTextChanged and refilled in onTextChanged with the whole new text, so
         * it holds a copy of the full current content, not only the typed part.
         */
        private StringBuffer textBuffer = new StringBuffer();         ///要输出的文本
        int spaceCount = 0;                          ///空格个数

        /**
         * Formatting is armed only when three conditions hold: the length changed, the text has at
         * least three characters, and no formatting pass is already running.
         */
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            currentLength = s.length();
            textBuffer.append(s.toString());
            if(currentLength == lastLength || currentLength < 3 || isFormatting) {
                isFormatting = false;
            }else {
                isFormatting = true;
            }
        }

        /**
         * Records the old length and counts the spaces already present. afterTextChanged compares
         * that count with the spaces it inserts to decide how far the cursor moves.
         */
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            lastLength = s.length();
            if(textBuffer.length() > 0)
                textBuffer.delete(0, textBuffer.length());
            spaceCount = 0;
            for( int i = 0; i < s.length(); ++i)
                if( s.charAt(i) == ' ')
                    ++spaceCount;
        }

        /**
         * Rebuilds the text in the buffer and writes it back only when onTextChanged armed
         * formatting.
         */
        public void afterTextChanged(Editable s) {
            if (isFormatting) {
                cursorPos = inviteInput.getSelectionEnd();

                // Removes every space first, so the grouping is recomputed from scratch after
                // insertions and deletions alike.
                for( int i = 0; i < textBuffer.length(); )
                    if( textBuffer.charAt(i) == ' ')
                        textBuffer.deleteCharAt(i);
                    else
                        ++i;

                int inputSpaceCount = 0;
                // Inserts a space at indices 3, 8, 13 and 18 of the buffer as it grows. Example:
                // "13812345678" becomes "138 12345678" at i=3, then "138 1234 5678" at i=8; the
                // loop ends before 13 is reached.
                for( int i = 0; i < textBuffer.length(); ++i)
                    if( i == 3 || i == 8 || i == 13 || i == 18) {
                        textBuffer.insert( i, ' ');
                        ++inputSpaceCount;
                    }

                // The cursor moves right only by the number of extra spaces. For example, typing
                // the fourth digit of "1381" inserts one space where none was, so a cursor at 4
                // moves to 5, just after the new digit.
                if( inputSpaceCount > spaceCount)
                    cursorPos += inputSpaceCount - spaceCount;

                chars = new char[textBuffer.length()];
                textBuffer.getChars(0, textBuffer.length(), chars, 0);
                String result = textBuffer.toString();
                // Clamped into 0..length so setSelection cannot get a position outside the
                // rewritten text.
                if (cursorPos > result.length()) {
                    cursorPos = result.length();
                } else if (cursorPos < 0) {
                    cursorPos = 0;
                }
                // setText re-enters this watcher. The nested onTextChanged finds isFormatting true
                // and clears it, so the nested afterTextChanged does nothing and the loop stops.
                inviteInput.setText(result);
                Selection.setSelection(inviteInput.getText(), cursorPos);
                isFormatting = false;
            }
        }
    }

    /// 手机号输入格式化
    class PhoneTextWatcher implements TextWatcher {
        /**
         * Same logic as InviteCodeWatcher, but it reads the cursor from phoneInput and writes the
         * text back to phoneInput; a change to the grouping rule must be made in both.
         */
        private char[] chars;                        ///输入的字符
        int lastLength = 0;                          ///输入变化前字符长度
        int currentLength = 0;                       ///变化后长度
        boolean isFormatting = false;                ///判断是否执行格式化操作，防止死循环
        int cursorPos = 0;                           ///光标位置
        private StringBuffer textBuffer = new StringBuffer();         ///要输出的文本
        int spaceCount = 0;                          ///空格个数

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            currentLength = s.length();
            textBuffer.append(s.toString());
            if(currentLength == lastLength || currentLength < 3 || isFormatting) {
                isFormatting = false;
            }else {
                isFormatting = true;
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            lastLength = s.length();
            if(textBuffer.length() > 0)
                textBuffer.delete(0, textBuffer.length());
            spaceCount = 0;
            for( int i = 0; i < s.length(); ++i)
                if( s.charAt(i) == ' ')
                    ++spaceCount;
        }

        public void afterTextChanged(Editable s) {
            if (isFormatting) {
                // The cursor is read before the rewrite so it can be shifted by any newly inserted
                // spaces.
                cursorPos = phoneInput.getSelectionEnd();

                for( int i = 0; i < textBuffer.length(); )
                    if( textBuffer.charAt(i) == ' ')
                        textBuffer.deleteCharAt(i);
                    else
                        ++i;

                int inputSpaceCount = 0;
                for( int i = 0; i < textBuffer.length(); ++i)
                    if( i == 3 || i == 8 || i == 13 || i == 18) {
                        textBuffer.insert( i, ' ');
                        ++inputSpaceCount;
                    }

                if( inputSpaceCount > spaceCount)
                    cursorPos += inputSpaceCount - spaceCount;

                chars = new char[textBuffer.length()];
                textBuffer.getChars(0, textBuffer.length(), chars, 0);
                String result = textBuffer.toString();
                if (cursorPos > result.length()) {
                    cursorPos = result.length();
                } else if (cursorPos < 0) {
                    cursorPos = 0;
                }
                // As in InviteCodeWatcher, this setText re-enters the watcher and the isFormatting
                // guard stops the nested pass.
                phoneInput.setText(result);
                Selection.setSelection(phoneInput.getText(), cursorPos);
                isFormatting = false;
            }
        }
    }

    /**
     * Handles every message the same way: it broadcasts an Intent whose action is the literal
     * string "Intent.ACTION_INSERT_MAIN", sets result code -1 and closes the screen. It is created
     * in onCreate on the main thread, so handleMessage runs there.
     */
    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent("Intent.ACTION_INSERT_MAIN");
            sendBroadcast(intent);
            RegisterNewActivity.this.setResult(- 1);
            finish();
        }
    }
}
