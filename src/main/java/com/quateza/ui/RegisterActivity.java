/*
 * Drives a two-step phone registration screen. Step one takes a phone number, which a text watcher
 * groups with spaces and checks before Next is enabled. Step two takes an SMS code, a password and
 * an optional invite code. Requesting a code sends a hashed token and, on success, stores a
 * timestamp and signature that the registration POST must carry, then locks the code button for a
 * two-minute countdown. A successful registration saves the returned person and session, and after
 * a one-second delay a handler broadcasts, sets RESULT_OK and closes the screen.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quateza.utils.Md5Utils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick dispatches by view id for every clickable view wired in initViews; the two steps are
 * sibling layouts toggled between VISIBLE and GONE.
 */
public class RegisterActivity extends BaseRedActivity implements
        View.OnClickListener {
    private TextView titleText;
    private ImageView backImage;

    private EditText phoneInput, codeInput, passwordInput, inviteInput;
    private TextView getCodeButton, goLoginText, resultText, agreementText;
    private Button nextButton, confirmButton;
    /**
     * Stays empty until a code request returns ec 200; submitRegister refuses to post while this
     * or signature is empty, so a code must be requested before registering.
     */
    private String timestamp = "";
    private String signature = "";
    private LinearLayout step1Layout, step2Layout;
    private CheckBox agreementCheck;
    /**
     * Locks the get-code button after a successful send and frees it when it finishes; it is
     * cancelled in onDestroy.
     */
    private VerifyCountDown countDownTimer;
    private ImageView hidePwdImage;
    /**
     * Receives the delayed success message posted after registration; its handleMessage ignores
     * the message code.
     */
    private Handler handler;
    private PersonDBManager dbManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must be set before any registration response arrives, because the success path writes
        // the returned person through it.
        dbManager = CommonUtils.getPersonDBManager(this);
        // 120000 ms in total, ticking every 1000 ms, so the button label counts down from about
        // 120 seconds.
        countDownTimer = new VerifyCountDown(120000, 1000);
        handler = new ResultHandler();
        initViews();
        goLoginText.setText(Html.fromHtml("<u>已有账号，去登陆</u>"));
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks so onTick and onFinish do not touch the button after the screen is
        // gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        titleText.setText(R.string.zhuce_title);
        step1Layout = (LinearLayout) findViewById(R.id.rl_step1);
        step2Layout = (LinearLayout) findViewById(R.id.rl_step2);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        codeInput = (EditText) findViewById(R.id.et_code);
        passwordInput = (EditText) findViewById(R.id.et_password);
        inviteInput = (EditText) findViewById(R.id.et_invite);
        getCodeButton = (TextView) findViewById(R.id.tv_getCode);
        goLoginText = (TextView) findViewById(R.id.tv_goLogin);
        resultText = (TextView) findViewById(R.id.tv_getResult);
        hidePwdImage = (ImageView) findViewById(R.id.img_hidepwd);
        agreementText = (TextView) findViewById(R.id.tv_xieyi);
        agreementCheck = (CheckBox) findViewById(R.id.cb_xieyi);
        nextButton = (Button) findViewById(R.id.btn_next);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        goLoginText.setOnClickListener(this);
        hidePwdImage.setOnClickListener(this);
        agreementCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The confirm button is only usable once the agreement is accepted
                        if (isChecked) {
                            confirmButton.setClickable(true);
                            confirmButton
                                    .setBackgroundResource(R.drawable.btn_bg_new_corner20);
                        } else {
                            confirmButton.setClickable(false);
                            confirmButton
                                    .setBackgroundResource(R.drawable.btn_bg_gray_new_corner20);
                        }
                    }
                });
        // The phone watcher both reformats the number and gates the Next button; the invite
        // watcher only reformats.
        phoneInput.addTextChangedListener(new PhoneTextWatcher());
        inviteInput.addTextChangedListener(new InviteTextWatcher());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on step two returns to step one and unlocks the phone field, which Next locked;
            // back on step one leaves the screen.
            if (step1Layout.getVisibility() == View.GONE) {
                phoneInput.setClickable(true);
                step1Layout.setVisibility(View.VISIBLE);
                step2Layout.setVisibility(View.GONE);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                if (step1Layout.getVisibility() == View.GONE) {
                    phoneInput.setClickable(true);
                    step1Layout.setVisibility(View.VISIBLE);
                    step2Layout.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            case R.id.tv_goLogin:
                finish();
                break;
            case R.id.btn_next:
                // Locked while step two is shown, and unlocked again by either back path.
                phoneInput.setClickable(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                String phoneNumber = phoneInput.getText().toString();
                // Only emptiness is checked here; a valid number is enforced by the phone watcher
                // keeping this button unclickable until then.
                if (phoneNumber.equals("")) {
                    ToastUtils.showToast(getApplicationContext(), "请输入手机号");
                } else {
                    // Clears step-two fields and the send result so values from an earlier pass
                    // are not reused.
                    resultText.setText("");
                    codeInput.setText("");
                    passwordInput.setText("");
                    step1Layout.setVisibility(View.GONE);
                    step2Layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_getCode:
                sendSmsCode();
                break;
            case R.id.tv_xieyi:
                Intent xieyiIntent = new Intent(getApplicationContext(),
                        WebPageModuleActivity.class);
                xieyiIntent.putExtra("type", "artical-detail");
                xieyiIntent.putExtra("version", AppConstants.appVersion);
                xieyiIntent.putExtra("platform", "android");
                xieyiIntent.putExtra("article_type", 5);
                startActivity(xieyiIntent);
                break;
            case R.id.btn_confirm:
                submitRegister();
                break;
            case R.id.img_hidepwd:
                // Toggles between the literal input type 144 and a text password type, swapping
                // the icon to match; any other starting type takes the else branch and becomes
                // 144.
                if (passwordInput.getInputType() == 144) {
                    passwordInput
                            .setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    hidePwdImage.setImageResource(R.drawable.icon_pwdhide);

                } else {
                    passwordInput.setInputType(144);
                    hidePwdImage.setImageResource(R.drawable.icon_pwdvisible);
                }
            default:
                break;
        }
    }

    private void submitRegister() {
        // Removes the grouping spaces that PhoneTextWatcher inserts, so the server gets bare
        // digits.
        String phoneNumber = phoneInput.getText().toString().replaceAll(" ", "");
        if (phoneNumber.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入手机号");
            return;
        }
        // Stored before the remaining checks, so the number is kept even when a later check stops
        // the submit.
        PrefUtils.saveString(getApplicationContext(), "loginphone", phoneNumber);
        String verifyCode = codeInput.getText().toString();
        if (verifyCode.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入手机验证码");
            return;
        }

        String password = passwordInput.getText().toString();

        // Only the lower bound of six characters is enforced here.
        if (password.equals("") || password.length() < 6) {
            ToastUtils.showToast(getApplicationContext(), "请输入6至30位密码");
            return;
        }
        if (timestamp.equals("") || signature.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请重新获取验证码");
            return;
        }
        String invite = inviteInput.getText().toString().replaceAll(" ", "");
        // The timestamp and signature from the last successful code request go in the query
        // string; the form fields carry the user input.
        String sendURL = AppConstants.registerUrl + "&timestamp=" + timestamp
                + "&signature=" + signature;
        RequestParams params = new RequestParams();
        params.addFormDataPart("phone", phoneNumber);
        params.addFormDataPart("code", verifyCode);
        params.addFormDataPart("password", password);
        // Spaces from InviteTextWatcher are stripped; with no invite code an empty string is sent.
        params.addFormDataPart("recommendNum", invite);
        HttpRequest.post(sendURL, params, new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object t) {
                parseResponse((String) t);
            }

            protected void parseResponse(String data) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                    // The server message is shown whatever the result code is; only ec 200 goes on
                    // to save data.
                    ToastUtils.showToast(getApplicationContext(),
                            jsonObject.getString("em"));
                    if (jsonObject.getInt("ec") == 200) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        PersonBean personBean = new Gson().fromJson(
                                jsonData.toString(), PersonBean.class);
                        // The whole data object is mapped onto PersonBean by Gson and saved
                        // locally, and its session field is stored separately in preferences.
                        dbManager.savePerson(personBean);
                        PrefUtils.putString(RegisterActivity.this, "session",
                                jsonData.getString("plum_session_api"));
                        // Closing is delayed by 1000 ms, which leaves the toast visible before the
                        // handler finishes the activity.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(100);
                            }
                        }, 1000);

                        setResult(RESULT_OK);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.showToast(getApplicationContext(), "请检查网络");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Paired with onStart, which disabled the button for the length of the request; it
                // is re-enabled whatever the outcome.
                confirmButton.setClickable(true);
                CommonUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                confirmButton.setClickable(false);
                CommonUtils.showProgressDialog("请稍候...", RegisterActivity.this);
            }
        });
    }

    private void sendSmsCode() {
        String phoneNumber = phoneInput.getText().toString()
                .replaceAll(" ", "");
        if (phoneNumber.equals("")) {
            ToastUtils.showToast(getApplicationContext(), R.string.noAccount);
            return;
        }
        String password = passwordInput.getText().toString();
        // A code cannot be requested until the password is filled in, so on step two the password
        // is entered before tapping get-code.
        if (password.equals("")) {
            ToastUtils.showToast(getApplicationContext(), R.string.nopwd);
            return;
        }
        resultText.setText("");
        // Disabled to block repeat sends; each failure branch below re-enables it, while on
        // success it stays locked until the countdown finishes.
        getCodeButton.setClickable(false);

        // Request token: parts of a double hash of the phone number, upper-cased
        String phoneMD5 = Md5Utils.md5Lower(Md5Utils.md5Lower(phoneNumber)
                + "jiujiuapi");
        // From a 32-character hex digest this takes indices 1 to 4 and 26 to 29, giving an
        // 8-character token that is upper-cased in the URL.
        String token = phoneMD5.substring(1, 5)
                + phoneMD5.substring(phoneMD5.length() - 6,
                phoneMD5.length() - 2);
        String sendURL = AppConstants.sendCodeUrl + "&phone=" + phoneNumber
                + "&token=" + token.toUpperCase() + "&type=1";
        HttpRequest.get(this, sendURL, new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object t) {
                parseResponse((String) t);
            }

            protected void parseResponse(String data) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                    String em = jsonObject.getString("em");
                    if (jsonObject.getInt("ec") == 200) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        // Saved for submitRegister; a later successful request overwrites both
                        // values.
                        timestamp = jsonData.getString("timestamp");
                        signature = jsonData.getString("signature");
                        // Each tick keeps the button unclickable and shows the seconds left, so
                        // the user cannot resend during the two minutes.
                        countDownTimer.start();
                        resultText.setText("已发送动态码至" + phoneNumber);
                    } else if (jsonObject.getInt("ec") == 400) {
                        getCodeButton.setClickable(true);
                        getCodeButton
                                .setBackgroundResource(R.drawable.shape_gradient_corners5);
                        resultText.setText(em);
                        ToastUtils.showToast(getApplicationContext(), em);
                    } else {
                        getCodeButton.setClickable(true);
                        getCodeButton
                                .setBackgroundResource(R.drawable.shape_gradient_corners5);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getCodeButton.setClickable(true);
                    getCodeButton
                            .setBackgroundResource(R.drawable.shape_gradient_corners5);
                }
            }

            // On a network failure the toast is shown and the button is restored, since no
            // countdown was started.
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.showToast(getApplicationContext(), "请检查网络");
                getCodeButton.setClickable(true);
                getCodeButton
                        .setBackgroundResource(R.drawable.shape_gradient_corners5);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                CommonUtils.showProgressDialog("请稍候...", RegisterActivity.this);
            }
        });
    }

    // Groups the phone number with spaces and enables the next button for a valid number
    class PhoneTextWatcher implements TextWatcher {

        /**
         * Filled on every formatting pass but not read afterwards.
         */
        private char[] charBuffer;
        /**
         * Length before the edit; a change in length is what triggers reformatting.
         */
        int lastLength = 0;
        int currentLength = 0;
        /**
         * Guards against re-entry: set while a reformat is pending and during the setText it
         * performs, so the nested callback skips formatting.
         */
        boolean formatting = false;
        int cursorPos = 0;
        /**
         * Rebuilt on each edit: cleared in beforeTextChanged and filled with the new text in
         * onTextChanged, then reformatted in afterTextChanged.
         */
        private StringBuffer textBuffer = new StringBuffer();
        /**
         * Spaces in the text before the edit, used to shift the cursor by the number of spaces
         * newly added.
         */
        int spaceCount = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            currentLength = s.length();
            textBuffer.append(s.toString());
            // Formatting only runs when the length changed, the text has at least 3 characters
            // (shorter text needs no space), and no reformat is already underway.
            if (!(currentLength == lastLength) && currentLength >= 3
                    && !formatting) {
                formatting = true;
            } else {
                formatting = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            lastLength = s.length();

            if (textBuffer.length() > 0) {
                textBuffer.delete(0, textBuffer.length());
            }
            spaceCount = 0;
            for (int i = 0; i < s.length(); i++) {

                if (s.charAt(i) == ' ') {
                    spaceCount++;
                }
            }
            // The check runs on the text as it was before this edit, spaces included; fewer than
            // 11 characters always leaves Next gray and unclickable.
            if (s.length() >= 11) {
                if (CommonUtils.isValidMobile(s.toString())) {
                    nextButton.setClickable(true);
                    nextButton
                            .setBackgroundResource(R.drawable.btn_bg_new_corner20);
                } else {
                    nextButton.setClickable(false);
                    nextButton
                            .setBackgroundResource(R.drawable.btn_bg_gray_new_corner20);
                }
            } else {
                nextButton.setClickable(false);
                nextButton
                        .setBackgroundResource(R.drawable.btn_bg_gray_new_corner20);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Works on textBuffer rather than s; cursorPos is read before setText resets the
            // selection.
            if (formatting) {
                cursorPos = phoneInput.getSelectionEnd();
                int index = 0;
                // Removes every space first, so grouping is rebuilt from bare characters; the
                // index only advances when no character was deleted.
                while (index < textBuffer.length()) {
                    if (textBuffer.charAt(index) == ' ')
                        textBuffer.deleteCharAt(index);
                    else
                        index++;
                }
                int hyphen = 0;
                // Because each insert shifts later characters, spaces at 3, 8, 13 and 18 give
                // groups of 3 then 4: for example 13812345678 becomes 138 1234 5678 with hyphen 2.
                for (index = 0; index < textBuffer.length(); index++)
                    if (index == 3 || index == 8 || index == 13 || index == 18) {
                        textBuffer.insert(index, ' ');
                        hyphen++;
                    }

                // Example: typing 1 after 138 gives 1381 with the cursor at 4, no earlier spaces
                // and one inserted, so the cursor moves to 5, after 138 1.
                if (hyphen > spaceCount) {
                    cursorPos = cursorPos + hyphen - spaceCount;
                }

                charBuffer = new char[textBuffer.length()];
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);

                String str = textBuffer.toString();
                // Example: deleting the 1 from 138 1 leaves 138 followed by a space with the
                // cursor at 4; stripping gives 138, so the cursor is clamped to 3.
                if (cursorPos > str.length()) {
                    cursorPos = str.length();
                } else if (cursorPos < 0) {
                    cursorPos = 0;
                }

                // This setText calls the watcher again; because formatting is still true, the
                // nested onTextChanged resets it to false and the nested afterTextChanged does
                // nothing.
                phoneInput.setText(str);
                Selection.setSelection(phoneInput.getText(), cursorPos);
                // Cleared after the nested callbacks have returned, so the next user edit can be
                // formatted again.
                formatting = false;
            }
        }
    }

    // Groups the invite code with spaces
    class InviteTextWatcher implements TextWatcher {

        private char[] charBuffer;
        int lastLength = 0;
        int currentLength = 0;
        boolean formatting = false;
        int cursorPos = 0;
        private StringBuffer textBuffer = new StringBuffer();
        int spaceCount = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            currentLength = s.length();
            textBuffer.append(s.toString());
            // Same trigger as the phone watcher: a change in length, at least 3 characters, and no
            // reformat already in progress.
            if (!(currentLength == lastLength) && currentLength >= 3
                    && !formatting) {
                formatting = true;
            } else {
                formatting = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Unlike the phone watcher, no button state depends on the invite text; only the
            // length and space count are recorded.
            lastLength = s.length();

            if (textBuffer.length() > 0) {
                textBuffer.delete(0, textBuffer.length());
            }
            spaceCount = 0;
            for (int i = 0; i < s.length(); i++) {

                if (s.charAt(i) == ' ') {
                    spaceCount++;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same 3-4-4 grouping as the phone number, so an invite code like ABCDEFG becomes ABC
            // DEFG.
            if (formatting) {
                cursorPos = inviteInput.getSelectionEnd();
                int index = 0;
                while (index < textBuffer.length()) {

                    if (textBuffer.charAt(index) == ' ')
                        textBuffer.deleteCharAt(index);
                    else
                        index++;
                }
                int hyphen = 0;
                for (index = 0; index < textBuffer.length(); index++)
                    if (index == 3 || index == 8 || index == 13 || index == 18) {
                        textBuffer.insert(index, ' ');
                        hyphen++;

                    }
                // Shifts the cursor past spaces added beyond those already present, as in the
                // phone watcher.
                if (hyphen > spaceCount) {
                    cursorPos = cursorPos + hyphen - spaceCount;
                }

                charBuffer = new char[textBuffer.length()];
                textBuffer.getChars(0, textBuffer.length(), charBuffer, 0);

                String str = textBuffer.toString();
                if (cursorPos > str.length()) {
                    cursorPos = str.length();
                } else if (cursorPos < 0) {
                    cursorPos = 0;
                }

                // Re-enters this watcher; the formatting flag stops a second reformat, as in
                // PhoneTextWatcher.
                inviteInput.setText(str);
                Selection.setSelection(inviteInput.getText(), cursorPos);
                formatting = false;
            }
        }
    }

    /**
     * Started only after a code request returns ec 200.
     */
    class VerifyCountDown extends CountDownTimer {
        public VerifyCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label, clickability and active background so the user can request a new
            // code.
            getCodeButton.setText("获取验证码");
            getCodeButton.setClickable(true);
            getCodeButton
                    .setBackgroundResource(R.drawable.shape_gradient_corners5);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Re-asserted every second, so the button stays locked for the whole countdown.
            getCodeButton.setClickable(false);
            getCodeButton.setText(millisUntilFinished / 1000 + "s后重发");
            getCodeButton
                    .setBackgroundResource(R.drawable.rect_biangkuang_gray);
        }
    }

    /**
     * Runs on the thread whose looper it was created on, onCreate's thread here, so it can finish
     * the activity; any message code leads to the same steps.
     */
    private class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The action is a literal string, not a platform constant, so only receivers
            // registered for exactly this string get it.
            Intent in = new Intent("Intent.ACTION_INSERT_MAIN");
            RegisterActivity.this.sendBroadcast(in);
            // Repeats the result already set in the response callback, then closes the
            // registration screen.
            setResult(RESULT_OK);
            finish();
        }
    }

}
