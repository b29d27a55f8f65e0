/*
 * Links a phone-number account to the WeChat identity (unionid and openid) passed in through the
 * intent. Tapping the code button first asks the server whether this phone may be bound, then
 * requests an SMS code and keeps the returned timestamp and signature in fields. The bind button
 * later sends those fields together with the typed code. On success the returned person record is
 * saved, the new session is stored and RESULT_OK goes back to the caller. PhoneTextWatcher keeps
 * the phone field grouped with spaces, and CodeCountDownTimer locks the code button for two
 * minutes after a code is sent.
 */
package com.quateza.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountActivity extends BaseWhiteActivity implements View.OnClickListener {
    private TextView titleView;
    private EditText codeInput;
    private ClearEditText accountInput;
    private TextView getCodeView;
    private Button bindButton;
    private ImageView backIcon;

    /**
     * Obtained once in onCreate; it supplies the logged-in person when a session exists and stores
     * the person returned by a successful bind.
     */
    private PersonDBManager personDbManager = null;
    /**
     * Read once in onCreate and never refreshed; an empty string means no user is logged in, and
     * the value is appended straight into the check and bind URLs.
     */
    private String session;

    /**
     * Shown only when there is no session, so a logged-out user can see and edit the phone number.
     */
    private LinearLayout phoneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindaccount);

        personDbManager = CommonUtils.getPersonDBManager(BindAccountActivity.this);
        session = PrefUtils.getString(BindAccountActivity.this, "session");

        // These overwrite the empty defaults declared further down, because field initializers run
        // at construction, before onCreate.
        unionId = getIntent().getStringExtra("unionid");
        openId = getIntent().getStringExtra("openid");

        initViews();
    }

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);

        accountInput = (ClearEditText) findViewById(R.id.et_account);
        codeInput = (EditText) findViewById(R.id.et_code);

        getCodeView = (TextView) findViewById(R.id.tv_getCode);
        bindButton = (Button) findViewById(R.id.btn_change);

        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);

        // The caller supplies the title, so one layout serves whichever entry point opened this
        // screen.
        titleView.setText(getIntent().getStringExtra("title"));

        backIcon.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        // The watcher is attached before the prefill below, so the number set by setText is
        // grouped with spaces as well.
        accountInput.addTextChangedListener(new PhoneTextWatcher());

        if (session.equals("")) {      //如果没有登录就显示登录界面的手机号
            String phone = PrefUtils.getStringValue(BindAccountActivity.this, "loginphone");
            accountInput.setText(phone);
            phoneLayout.setVisibility(View.VISIBLE);
        } else {
            phoneLayout.setVisibility(View.GONE);
            // When logged in, the account comes from the stored person record rather than from the
            // remembered login phone.
            accountInput.setText(personDbManager.getPerson().getU_account());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_getCode:
                requestVerifyCode();
                break;
            case R.id.btn_change:
                bindAccount();
                break;
        }
    }

    /**
     * Checks the bind status before any code is sent; only a 200 or a user-confirmed 301 leads on
     * to fetchSmsSignature.
     */
    public void requestVerifyCode() {
        // Removes the grouping spaces that PhoneTextWatcher inserts, so "138 1234 5678" is checked
        // and sent as "13812345678".
        final String phone = accountInput.getText().toString().replaceAll(" ", "").trim();
        if (phone.equals("")) {
            ToastUtils.showToast(getApplicationContext(), R.string.noAccount);
        } else if (!CommonUtils.isValidMobile(phone)) {
            ToastUtils.showToast(getApplicationContext(), R.string.Accountype);
        } else {
            // The session goes directly after the URL constant, with the phone added as a further
            // query parameter; this check does not disable the code button.
            HttpRequest.get(this, AppConstants.wchatAccountIsBindUrl+session+"&phone="+phone, new BaseHttpRequestCallback() {
                @Override
                protected void onSuccess(Object t) {
                    handleResponse((String) t);
                }

                protected void handleResponse(String content) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int ec = jsonObject.getInt("ec");
                        String em = jsonObject.getString("em");
                        // Any ec other than 200, 400 or 301 is ignored silently and leaves the
                        // screen unchanged.
                        if (ec == 200) {
                            fetchSmsSignature();
                        } else if (ec == 400) {
                            ToastUtils.showToast(BindAccountActivity.this.getApplicationContext(), em);
                        } else if (ec == 301) {     //301: 需要用户确认后再发送验证码
                            AlertDialog.Builder builder = new AlertDialog.Builder(BindAccountActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage(em);
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The code is requested only after the user confirms;
                                    // cancelling only closes the dialog.
                                    fetchSmsSignature();
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                }
            });
        }
    }

    /**
     * Both fields must be non-empty before the request is sent; the phone format is not re-checked
     * here, and the code is sent untrimmed.
     */
    public void bindAccount() {
        String u_account = accountInput.getText().toString().replaceAll(" ", "").trim();
        if (u_account.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入微信登录绑定账户手机号");
            return;
        }
        String code = codeInput.getText().toString();
        if (code.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入验证码");
            return;
        }

        // The signature and timestamp are whatever the last successful fetchSmsSignature stored,
        // and they stay empty strings until one succeeds.
        HttpRequest.get(BindAccountActivity.this,
                AppConstants.wchatBindUrl + session +
                        "&signature=" + signature +
                        "&unionid=" + unionId +
                        "&openid=" + openId +
                        "&timestamp=" + timestamp +
                        "&phone=" + u_account +
                        "&code=" + code,
                new BaseHttpRequestCallback() {
                    @Override
                    protected void onSuccess(Object t) {
                        handleResponse((String) t);
                    }

                    protected void handleResponse(String content) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            int ec = jsonObject.getInt("ec");
                            String em = jsonObject.getString("em");
                            if (ec == 200) {
                                // The keyboard is hidden before finish so that it does not stay
                                // open over the previous screen.
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (BindAccountActivity.this.getCurrentFocus() != null)
                                    imm.hideSoftInputFromWindow(BindAccountActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                                JSONObject augg = jsonObject.getJSONObject("data");
                                Gson gson = new Gson();
                                // Gson fills PersonBean from the "data" object by matching field
                                // names.
                                PersonBean personBean = gson.fromJson(augg.toString(), PersonBean.class);
                                personDbManager.savePerson(personBean);
                                // The new session replaces any earlier one, so later screens see
                                // the user as logged in under the bound account.
                                PrefUtils.putString(BindAccountActivity.this, "session", augg.getString("plum_session_api"));

                                setResult(RESULT_OK);
                                finish();
                                // The toast runs after finish and uses the application context,
                                // which stays valid once the activity is gone.
                                ToastUtils.showToast(BindAccountActivity.this.getApplicationContext(), "绑定成功");
                            } else {
                                ToastUtils.showToast(BindAccountActivity.this.getApplicationContext(), em);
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
                        // Blocks repeated submissions while the bind request is in flight;
                        // onFinish re-enables the button.
                        bindButton.setClickable(false);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        bindButton.setClickable(true);
                    }
                });
    }

    /**
     * The timestamp and signature are written only by a successful fetchSmsSignature and are read
     * by bindAccount.
     */
    private String timestamp = "";
    private String signature = "";
    private String unionId = "";
    private String openId = "";

    /**
     * Re-validates the phone because this runs from a network callback or a dialog, and the field
     * may have changed since requestVerifyCode checked it.
     */
    private void fetchSmsSignature() {
        String phone = accountInput.getText().toString().replaceAll(" ", "").trim();

        if (phone.equals("")) {
            ToastUtils.showToast(getApplicationContext(), R.string.noAccount);
            return;
        }
        if (!CommonUtils.isValidMobile(phone)) {
            ToastUtils.showToast(getApplicationContext(), R.string.Accountype);
            return;
        }

        // The token is an MD5 of the lower-case MD5 of the phone joined with a fixed salt string.
        String token = Md5Utils.md5Lower(Md5Utils.md5Lower(phone) + "API_SALT_PLACEHOLDER");
        // For a 32-character hex digest, substring(1,5) takes indices 1 to 4 and substring(26,30)
        // takes indices 26 to 29, giving an 8-character token.
        token = token.substring(1, 5) + token.substring(token.length() - 6, token.length() - 2);
        token = token.toUpperCase();

        // Unlike the other two requests, this URL carries no session.
        HttpRequest.get(this, AppConstants.wchatSendCodeUrl + "&unionid=" + unionId + "&openid=" + openId + "&phone=" + phone + "&token=" + token, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String em = jsonObject.getString("em");
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        timestamp = data.getString("timestamp");
                        signature = data.getString("signature");
                        // The timer takes over from here, and its ticks keep the button disabled
                        // until it finishes.
                        countDownTimer.start();
                    } else {
                        // On a non-200 reply the button is restored at once so the user can try
                        // again.
                        getCodeView.setClickable(true);
                        getCodeView.setTextColor(getResources().getColor(R.color.maincolor));
                        getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                    }
                    // The server message is shown for success and failure alike.
                    ToastUtils.showToast(BindAccountActivity.this.getApplicationContext(), em);
                } catch (JSONException e) {
                    e.printStackTrace();
                    getCodeView.setClickable(true);
                    getCodeView.setTextColor(getResources().getColor(R.color.maincolor));
                    getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A network failure also restores the button, because onStart has already disabled
                // it.
                super.onFailure(errorCode, msg);
                getCodeView.setClickable(true);
                getCodeView.setTextColor(getResources().getColor(R.color.maincolor));
                getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                ToastUtils.showToast(BindAccountActivity.this.getApplicationContext(), "请检查网络");
            }

            @Override
            public void onStart() {
                super.onStart();
                // Disables and greys the button while the request is in flight; each failure path
                // above undoes this.
                getCodeView.setClickable(false);
                getCodeView.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
                getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
            }

        });
    }

    /**
     * 使EditText内容实时显示为以空格分隔的号码格式
     */
    class PhoneTextWatcher implements TextWatcher {
        private char[] chars;
        /**
         * The old length comes from beforeTextChanged and the new length from onTextChanged; they
         * are compared to decide whether to reformat.
         */
        int lastLength = 0;
        int currentLength = 0;
        boolean formatPending = false;// true表示数据需要格式化， false表示无需格式化，
        // 防止setText后afterTextChanged再次格式化造成死循环
        int cursorPos = 0;
        private StringBuffer buffer = new StringBuffer();
        /**
         * The space count in the old text is used in afterTextChanged to move the cursor past
         * newly added spaces.
         */
        int spaceCount = 0;// 旧文本中空格的个数

        /**
         * 文本变化前的回调方法，记录旧文本长度并统计其中的空格
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Clearing the buffer here lets onTextChanged append only the new text.
            lastLength = s.length();// 旧文本的长度
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            // 计算旧文本中空格的个数
            spaceCount = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    spaceCount++;
                }
            }
        }

        /**
         * 文本变化时的回调方法，s:变化后的文本，判断是否需要格式化
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            currentLength = s.length();// 新的文本的长度
            buffer.append(s.toString());
            // While formatPending is true, the nested callbacks from setText take the else branch
            // and reset the flag, so the nested afterTextChanged does nothing. Texts shorter than
            // 3 characters are never reformatted.
            if ((currentLength != lastLength) && (currentLength >= 3)
                    && (!formatPending)) {
                formatPending = true;
            } else {
                formatPending = false;
            }
        }

        /**
         * 文本变化后的回调方法，按需重新插入空格并恢复光标位置
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (formatPending) {
                int spaceCountNew = 0;// 号码中空格的个数
                // The cursor is read before the text is rebuilt so that it can be moved and
                // restored afterwards.
                cursorPos = accountInput.getSelectionEnd();// 获取光标位置
                // 去掉号码中的空格符（如果有的话）
                int i = 0;
                // The index advances only when nothing is deleted, because deleteCharAt shifts the
                // next character into position i.
                while (i < buffer.length()) {
                    if (buffer.charAt(i) == ' ') {
                        buffer.deleteCharAt(i);
                    } else {
                        i++;
                    }
                }
                // 重新设置号码中的空格符
                for (int j = 0; j < buffer.length(); j++) {
                    // Spaces go after the first 3 digits and then after every 4, so "13812345678"
                    // becomes "138 1234 5678"; index 13 is never reached because the loop checks j
                    // against the growing length.
                    if (j == 3 || j == 8 || j == 13 || j == 18) {
                        buffer.insert(j, ' ');
                        spaceCountNew++;
                    }
                }
                // For example, old "138 1234" has 1 space; typing "5" gives cursor 9, the new "138
                // 1234 5" has 2 spaces, so the cursor moves to 10.
                if (spaceCountNew > spaceCount) {
                    cursorPos += (spaceCountNew - spaceCount);
                }
                chars = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), chars, 0);
                String str = buffer.toString();
                // The cursor is clamped to the rebuilt text, since deleting can leave it beyond
                // the end.
                if (cursorPos > str.length()) {
                    cursorPos = str.length();
                } else if (cursorPos < 0) {
                    cursorPos = 0;
                }
                // setText re-enters this watcher, and formatPending is still true here, which is
                // what makes the nested pass skip formatting.
                accountInput.setText(str);
                Editable etable = accountInput.getText();
                Selection.setSelection(etable, cursorPos);
                formatPending = false;
            }
        }

    }

    /**
     * Drives the code button's countdown label and keeps it locked until onFinish restores its
     * normal text and style.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeView.setText("获取验证码");
            getCodeView.setClickable(true);
            getCodeView.setTextColor(getResources().getColor(R.color.maincolor));
            getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining milliseconds are shown as whole seconds, for example 119500 shows
            // "119s后重发".
            getCodeView.setText(millisUntilFinished / 1000 + "s后重发");
            getCodeView.setClickable(false);
            getCodeView.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
            getCodeView.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
        }
    }

    /**
     * Two minutes at one-second ticks; the single instance is reused, and start is called on it
     * each time a code is sent.
     */
    private CodeCountDownTimer countDownTimer = new CodeCountDownTimer(60000 * 2, 1000);

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the views after the activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
