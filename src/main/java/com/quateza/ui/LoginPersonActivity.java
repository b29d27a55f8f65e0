/*
 * Runs the sign-in screen for a user whose profile is already stored locally: it shows that
 * profile's avatar and masked phone number and offers password, SMS-code and WeChat sign-in.
 * Password and code logins are posted to the app server. On a 200 reply, the returned profile is
 * saved to PersonDBManager and the session string to preferences, a broadcast is sent, and then
 * either SetPwdActivity opens or LoginHandler closes the screen after one second. WeChat sign-in
 * is a chain of asynchronous steps: the dialog sends the auth request, onResume reads
 * WXEntryActivity.lastResp, and the code is then exchanged for a token, checked for a bound
 * account, used to log in and finally used to upload nickname and avatar. The fields wxLogin,
 * wxUser, timestamp, signature and account carry state from one callback to the next, so each step
 * relies on an earlier one having filled them.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quateza.bean.PersonBean;
import com.quateza.bean.WxLoginBean;
import com.quateza.bean.WxUserbean;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.jiujiu.wxapi.WXEntryActivity;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CircleImageView;
import com.quateza.views.ClearEditText;
import com.quateza.views.CustomDialog;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登陆界面
 */
public class LoginPersonActivity extends BaseRedActivity implements OnClickListener {

    private ImageView backImage;
    private TextView titleText, changeAccountText, resetPwdText, moreLoginText, getCodeText, phoneText;
    private CircleImageView logoImage;

    /**
     * Used only when the password row is visible; a successful change from the change-password
     * dialog clears it and resets its hint.
     */
    private ClearEditText pwdInput;

    private EditText codeInput;
    private RelativeLayout pwdLayout, codeLayout;

    private Button loginButton;

    /**
     * Request codes that onActivityResult switches on; each must stay distinct or two flows would
     * share one branch.
     */
    private final int REQUEST_SET_PWD = 13;
    private final int REQUEST_BIND_ACCOUNT = 14;
    private final int REQUEST_LOGIN_NEW = 15;
    private final int REQUEST_CHANGE_PWD = 18;

    /**
     * Every message posted to it is what 100 with a 1000 ms delay, and LoginHandler ignores the
     * what value, so any message closes the screen.
     */
    private Handler handler;
    /**
     * Created by showChangePwdDialog; the REQUEST_CHANGE_PWD branch of onActivityResult dismisses
     * it, and that request is only started from this dialog's confirm button.
     */
    private AlertDialog pwdDialog;
    private PersonDBManager personDb = null;
    /**
     * Runs for 120000 ms and ticks every 1000 ms, so the get-code label counts down about two
     * minutes; one instance is reused, and start() is called again after each successful send.
     */
    private CodeCountDownTimer countDownTimer = new CodeCountDownTimer(120000, 1000);

    /**
     * Filled from the data of a successful send-code reply and sent back with the code login; code
     * login is refused while either one is empty, and neither is cleared after use.
     */
    private String timestamp = "";
    private String signature = "";

    /**
     * wxLogin is set by fetchWechatAccessToken and read by checkWechatBinding, loginByWechat and
     * fetchWechatUser, so those must run after the token step; wxUser is set by fetchWechatUser
     * and required by uploadWechatUser.
     */
    private WxUserbean wxUser = null;
    private WxLoginBean wxLogin = null;

    /**
     * 0 at start, 1 once the WeChat auth request has been sent, 3 after onResume has taken the
     * response; moving 1 to 3 means a response is handled at most once per request.
     */
    private int wxAuthState = 0;
    private IWXAPI wxApi;

    /**
     * Avatar loading skips memory and disk caches, shows the placeholder while loading and on
     * failure, and decodes as RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888).
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(false)
            .cacheOnDisc(false)
            .showImageOnLoading(R.drawable.zhanwei_avater)
            .showImageOnFail(R.drawable.zhanwei_avater)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
            .build();

    /**
     * Phone number of the stored profile; it stays empty when no profile is stored, and then both
     * login and get-code stop at the noAccount toast.
     */
    private String account = "";
    /**
     * Comes from the "select" extra: 2 opens on the SMS-code row, and any other value, including
     * the default 0, opens on the password row.
     */
    private int loginMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginperson);

        personDb = CommonUtils.getPersonDBManager(this);
        // The WeChat API is registered here and again before each auth request in
        // showMoreLoginDialog.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");

        loginMode = getIntent().getIntExtra("select", 0);

        backImage = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        titleText.setText("安全登录");

        logoImage = (CircleImageView) findViewById(R.id.img_logo);
        logoImage.setBorderColor(getResources().getColor(android.R.color.white));
        logoImage.setBorderWidth(DensityUtils.dp2px(this, 3.0F));
        getCodeText = (TextView) findViewById(R.id.tv_getCode);
        pwdInput = (ClearEditText) findViewById(R.id.et_pwd);
        codeInput = (EditText) findViewById(R.id.et_code);
        loginButton = (Button) findViewById(R.id.login);
        pwdLayout = (RelativeLayout) findViewById(R.id.rl_pwd);
        codeLayout = (RelativeLayout) findViewById(R.id.rl_yzm);
        resetPwdText = (TextView) findViewById(R.id.tv_topwd);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        changeAccountText = (TextView) findViewById(R.id.tv_changeAccount);
        moreLoginText = (TextView) findViewById(R.id.tv_moreLogin);

        backImage.setOnClickListener(this);
        resetPwdText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        moreLoginText.setOnClickListener(this);
        changeAccountText.setOnClickListener(this);

        handler = new LoginHandler();

        // getPerson is called again for each use instead of being kept in a local.
        if (personDb.getPerson() != null) {
            ImageLoader.getInstance().displayImage("https://api.app.example/" + personDb.getPerson().getU_avatar(), logoImage, options);
            account = personDb.getPerson().getU_account();
            // Masks the middle digits, e.g. "13812345678" gives "138" + "****" + "5678" =
            // "138****5678"; positions 7 to 10 assume an 11-digit number.
            String start_num = account.substring(0, 3);
            String end_num = account.substring(7, 11);
            String str = start_num + "****" + end_num;
            phoneText.setText(str);
        }

        if (loginMode == 2) {
            pwdLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
        } else {
            pwdLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Finishes with RESULT_OK whatever SetPwdActivity returned, because the login itself
            // already succeeded before that screen was opened.
            case REQUEST_SET_PWD:
                setResult(RESULT_OK);
                finish();
                break;
            // Passes a successful sign-in from LoginActivity up to this screen's caller; a
            // cancelled one leaves this screen open.
            case REQUEST_LOGIN_NEW:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            // After binding, the WeChat nickname and avatar are pushed: directly if wxUser is
            // already loaded, otherwise via fetchWechatUser(1), which uploads once the profile
            // arrives. The screen finishes at once without waiting for either request.
            case REQUEST_BIND_ACCOUNT:
                if (resultCode == RESULT_OK) {
                    if (wxUser != null) {
                        uploadWechatUser();
                    } else {
                        fetchWechatUser(1);
                    }

                    setResult(RESULT_OK);
                    finish();
                }
                break;
            // Only closes the change-password dialog and clears the field; the screen stays open
            // for a fresh login with the new password.
            case REQUEST_CHANGE_PWD:
                if (resultCode == RESULT_OK) {
                    pwdDialog.dismiss();
                    pwdInput.setText("");
                    pwdInput.setHint(R.string.nopwd);
                }
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_changeAccount:
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN_NEW);
                break;
            case R.id.login:
                // Both inputs are read whatever the mode; only the one belonging to the visible
                // row is used below.
                String pwd = pwdInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();

                if (account.equals("")) {
                    ToastUtils.showToast(getApplicationContext(), R.string.noAccount);
                    return;
                }

                if (!CommonUtils.isValidMobile(account)) {
                    ToastUtils.showToast(getApplicationContext(), R.string.Accountype);
                    return;
                }

                String url = "";
                RequestParams params = new RequestParams();
                // The mode is taken from which row is visible, not from loginMode, so switches
                // made in the more-login dialog apply here.
                if (codeLayout.getVisibility() == View.GONE) {
                    if (pwd.equals("")) {
                        ToastUtils.showToast(getApplicationContext(), R.string.nopwd);
                        return;
                    } else if (pwd.length() < 6 || pwd.length() > 30) {
                        ToastUtils.showToast(getApplicationContext(), "密码长度应为6至30位");
                        return;
                    }

                    // Password login sends the phone in the query string and the password as a
                    // form field.
                    url = AppConstants.loginUrl + "&phone=" + account;
                    params.addFormDataPart("password", pwd);
                } else {
                    if (code.equals("")) {
                        ToastUtils.showToast(getApplicationContext(), R.string.noAccountCode);
                        return;
                    }

                    if (timestamp.equals("") || signature.equals("")) {
                        ToastUtils.showToast(getApplicationContext(), "请重新获取验证码");
                        return;
                    }

                    // Code login sends everything in the query string, with the typed code and the
                    // server's signature and timestamp URL-encoded; params stays empty, but the
                    // request is still a POST.
                    url = AppConstants.codeLoginUrl + "&phone=" + account + "&code=" + encodeQueryValue(code) + "&signature=" + encodeQueryValue(signature) + "&timestamp=" + encodeQueryValue(timestamp);
                }

                HttpRequest.post(url, params, new BaseHttpRequestCallback() {
                    @Override
                    protected void onSuccess(Object t) {
                        handleResponse((String) t);
                    }

                    // The server's em message is toasted before ec is checked, so the user sees it
                    // whatever the outcome; a non-200 ec ends here, and malformed JSON is only
                    // printed.
                    protected void handleResponse(String response) {
                        JSONObject loginRes = null;
                        try {
                            loginRes = new JSONObject(response);
                            String result = loginRes.getString("em");
                            ToastUtils.showToast(getApplicationContext(), result);
                            int state = loginRes.getInt("ec");

                            if (state == 200) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (getCurrentFocus() != null) {
                                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }

                                // The whole data object is mapped by Gson into PersonBean and
                                // saved, replacing the stored profile; the session saved under
                                // "session" is later read by uploadWechatUser.
                                JSONObject data = loginRes.getJSONObject("data");
                                String balance = data.toString();
                                Gson gson = new Gson();
                                PersonBean person = gson.fromJson(balance, PersonBean.class);
                                personDb.savePerson(person);
                                PrefUtils.putString(LoginPersonActivity.this, "session", data.getString("plum_session_api"));

                                // When u_is_change_pwd is "2", the dialog takes over the broadcast
                                // and the next step; otherwise has_password "1" opens
                                // SetPwdActivity, and any other value finishes the screen after
                                // the 1 s handler delay.
                                if (person.getU_is_change_pwd().equals("2")) {
                                    String hasPassword = data.getString("has_password");
                                    showChangePwdDialog(person, hasPassword);
                                } else {
                                    // The action is the literal text "Intent.ACTION_INSERT_MAIN",
                                    // not an Intent constant; a receiver must register that exact
                                    // string.
                                    Intent intent = new Intent("Intent.ACTION_INSERT_MAIN");
                                    LoginPersonActivity.this.sendBroadcast(intent);

                                    if (data.getString("has_password").equals("1")) {
                                        Intent setpwdIntent = new Intent(LoginPersonActivity.this, SetPwdActivity.class);
                                        startActivityForResult(setpwdIntent, REQUEST_SET_PWD);
                                    } else {
                                        handler.sendEmptyMessageDelayed(100, 1000);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(final int errorCode, final String msg) {
                        super.onFailure(errorCode, msg);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        loginButton.setClickable(false);
                        CommonUtils.showProgressDialog("请稍候...", LoginPersonActivity.this);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loginButton.setClickable(true);
                        CommonUtils.dismissProgressDialog();
                    }
                });
                break;
            case R.id.tv_topwd:
                // Started without a result, so returning from the reset screen changes nothing
                // here.
                Intent resetpwdIntent = new Intent(this, ResetpwdActivity.class);
                startActivity(resetpwdIntent);
                break;
            case R.id.tv_getCode:
                sendVerificationCode();
                break;
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_moreLogin:
                showMoreLoginDialog();
                break;
        }
    }

    /**
     * Form-encodes a value as UTF-8, e.g. "a b&c" becomes "a+b%26c"; Java requires every platform
     * to support UTF-8, so the raw-value fallback is not expected to run.
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Builds a bottom-sheet style menu of other sign-in routes, showing only the routes that apply
     * to the current mode and account.
     */
    private void showMoreLoginDialog() {
        View dialogRootView = LayoutInflater.from(this).inflate(R.layout.dialog_morelogin, null);
        final CustomDialog morelogindialog = new CustomDialog(this, dialogRootView, R.style.dialog);
        LinearLayout passwordLoginLayout = (LinearLayout) dialogRootView.findViewById(R.id.ll_passwordLogin);
        LinearLayout msgLoginLayout = (LinearLayout) dialogRootView.findViewById(R.id.ll_msgLogin);
        LinearLayout wechatLoginLayout = (LinearLayout) dialogRootView.findViewById(R.id.ll_wechatLogin);
        LinearLayout registerlayout = (LinearLayout) dialogRootView.findViewById(R.id.ll_loginregister);
        LinearLayout fingerprintLoginLayout = (LinearLayout) dialogRootView.findViewById(R.id.ll_fingerprintLogin);
        LinearLayout fingerlineLoginLayout = (LinearLayout) dialogRootView.findViewById(R.id.ll_fingerlineLogin);

        // Offers the mode not currently shown: SMS login while the password row is visible,
        // password login while the code row is.
        if (codeLayout.getVisibility() == View.GONE) {
            msgLoginLayout.setVisibility(View.VISIBLE);
            passwordLoginLayout.setVisibility(View.GONE);
        } else {
            passwordLoginLayout.setVisibility(View.VISIBLE);
            msgLoginLayout.setVisibility(View.GONE);
        }

        // Fingerprint rows depend on settings stored per account under the account number plus a
        // suffix: the first shows only when "fingerprint" is exactly "true", and the second when
        // "fingerprint_pwd" is non-empty.
        String pwd = PrefUtils.getSettingString(getApplicationContext(), account + "fingerprint_pwd");
        if (PrefUtils.getSettingString(this, account + "fingerprint").equals("true")) {
            fingerprintLoginLayout.setVisibility(View.VISIBLE);
        } else {
            fingerprintLoginLayout.setVisibility(View.GONE);
        }

        if (!pwd.equals("")) {
            fingerlineLoginLayout.setVisibility(View.VISIBLE);
        } else {
            fingerlineLoginLayout.setVisibility(View.GONE);
        }

        final TextView cancleText = (TextView) dialogRootView.findViewById(R.id.tv_cancle);
        // Only one of this row and the next is visible at a time, and both swap the rows in the
        // same way, so either one toggles between password and code login.
        passwordLoginLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeLayout.getVisibility() == View.GONE) {
                    pwdLayout.setVisibility(View.GONE);
                    codeLayout.setVisibility(View.VISIBLE);
                } else {
                    pwdLayout.setVisibility(View.VISIBLE);
                    codeLayout.setVisibility(View.GONE);
                }

                morelogindialog.dismiss();
            }
        });

        msgLoginLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeLayout.getVisibility() == View.GONE) {
                    pwdLayout.setVisibility(View.GONE);
                    codeLayout.setVisibility(View.VISIBLE);
                } else {
                    pwdLayout.setVisibility(View.VISIBLE);
                    codeLayout.setVisibility(View.GONE);
                }

                morelogindialog.dismiss();
            }
        });

        wechatLoginLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is set before the install check; if WeChat is missing, the next
                // onResume still moves it to 3 but finds no response to handle.
                wxAuthState = 1;
                if (wxApi == null) {
                    wxApi = WXAPIFactory.createWXAPI(LoginPersonActivity.this, "YOUR_WX_APP_ID", true);
                }

                if (!wxApi.isWXAppInstalled()) {
                    ToastUtils.showToast(getApplicationContext(), "您手机尚未安装微信，请安装后再登录");
                    return;
                }

                wxApi.registerApp("YOUR_WX_APP_ID");
                SendAuth.Req req = new SendAuth.Req();
                // The snsapi_userinfo scope is the one whose token fetchWechatUser later uses to
                // read the nickname and avatar.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_jj_login_state";
                // Clearing the shared response first means onResume only acts on a reply to this
                // request, not a stale one.
                WXEntryActivity.lastResp = null;
                wxApi.sendReq(req);

                morelogindialog.dismiss();
            }
        });

        registerlayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivityForResult(intent, REQUEST_LOGIN_NEW);
                morelogindialog.dismiss();
            }
        });

        // Both fingerprint rows just close the dialog and the screen without setting a result.
        fingerprintLoginLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                morelogindialog.dismiss();
                finish();
            }
        });

        fingerlineLoginLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                morelogindialog.dismiss();
                finish();
            }
        });

        cancleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                morelogindialog.dismiss();
            }
        });

        morelogindialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs when control returns from the WeChat app. The state goes to 3 at once, so a
        // response that has not reached lastResp by this resume is never handled. Only a SendAuth
        // response is used, and it is nulled before the code is taken.
        if (wxAuthState == 1) {
            wxAuthState = 3;

            if (WXEntryActivity.lastResp != null) {
                if (WXEntryActivity.lastResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp resp = (SendAuth.Resp) WXEntryActivity.lastResp;
                    WXEntryActivity.lastResp = null;
                    String code = resp.code;

                    fetchWechatAccessToken(code);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the label after the screen is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Requests an SMS code for the stored account and, on success, keeps the timestamp and
     * signature the code login must send back.
     */
    private void sendVerificationCode() {
        if (account.equals("")) {
            ToastUtils.showToast(getApplicationContext(), R.string.noAccount);
            return;
        }

        if (!CommonUtils.isValidMobile(account)) {
            ToastUtils.showToast(getApplicationContext(), R.string.Accountype);
            return;
        }

        // The token is derived from the account: the lower-case MD5 of the account's MD5 joined
        // with a fixed suffix, cut as below and upper-cased.
        String haha = Md5Utils.md5Lower(Md5Utils.md5Lower(account) + "jiujiuapi");
        // For a 32-character hex digest this takes indices 1 to 4 and 26 to 29, giving 8
        // characters, e.g. "0123456789abcdef0123456789abcdef" gives "1234" + "abcd", and then
        // "1234ABCD".
        String s1 = haha.substring(1, 5) + haha.substring(haha.length() - 6, haha.length() - 2);
        String token = s1.toUpperCase();

        String url = AppConstants.loginSendCodeUrl + "&phone=" + account + "&token=" + token;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String response) {
                JSONObject loginRes = null;

                try {
                    loginRes = new JSONObject(response);
                    String result = loginRes.getString("em");
                    int state = loginRes.getInt("ec");

                    // Only a 200 reply stores the signing values and starts the countdown, which
                    // keeps the label disabled; the 400 and other branches both re-enable the
                    // label right away.
                    if (state == 200) {
                        JSONObject data = loginRes.getJSONObject("data");
                        timestamp = data.getString("timestamp");
                        signature = data.getString("signature");

                        countDownTimer.start();
                    } else if (state == 400) {
                        getCodeText.setClickable(true);
                        getCodeText.setTextColor(getResources().getColor(R.color.maincolor));
                        getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                    } else {
                        getCodeText.setClickable(true);
                        getCodeText.setTextColor(getResources().getColor(R.color.maincolor));
                        getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                    }

                    ToastUtils.showToast(getApplicationContext(), result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                getCodeText.setClickable(true);
                getCodeText.setTextColor(getResources().getColor(R.color.maincolor));
                getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);

                ToastUtils.showToast(getApplicationContext(), "请检查网络");
            }

            @Override
            public void onStart() {
                super.onStart();
                getCodeText.setClickable(false);
                getCodeText.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
                getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
            }
        });
    }

    /**
     * Exchanges the WeChat auth code for an access token, openid and unionid through WeChat's
     * OAuth endpoint, then continues to checkWechatBinding.
     */
    public void fetchWechatAccessToken(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        HttpRequest.getWx(url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String response) {
                JSONObject loginRes = null;

                try {
                    loginRes = new JSONObject(response);
                    // WeChat reports errors through a non-zero errcode; optInt defaults to 0, so a
                    // reply without that key counts as success.
                    if (loginRes.optInt("errcode", 0) != 0) {
                        ToastUtils.showToast(getApplicationContext(), "微信授权失败，请重试");
                        return;
                    }
                    Gson gson = new Gson();
                    // The whole reply is mapped into WxLoginBean and kept in wxLogin for every
                    // later WeChat step.
                    wxLogin = gson.fromJson(loginRes.toString(), WxLoginBean.class);

                    checkWechatBinding();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // onFinish also dismisses the dialog; dismissing twice is expected by this
                // callback pair.
                CommonUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                CommonUtils.showProgressDialog("请稍候...", LoginPersonActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Asks the app server which account this WeChat identity is bound to, and chooses between
     * logging in directly, asking before switching accounts, or only showing a message.
     */
    public void checkWechatBinding() {
        String url = AppConstants.wchatGetAccountUrl + "&unionid=" + wxLogin.getUnionid() + "&openid=" + wxLogin.getOpenid();

        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String response) {
                JSONObject res = null;
                int state = 0;

                try {
                    res = new JSONObject(response);
                    String result = res.getString("em");
                    state = res.getInt("ec");

                    if (state == 200) {
                        JSONObject data = res.getJSONObject("data");
                        // This local account shadows the field, so the comparison below names the
                        // field through LoginPersonActivity.this.
                        String account = data.getString("account");
                        data.getInt("status");

                        // Same account logs straight in; a different account first asks, because
                        // logging in switches the stored profile to that account.
                        if (account.equals(LoginPersonActivity.this.account)) {
                            loginByWechat();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginPersonActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("微信绑定账号，与当前登录账号不同，是否继续登录，登录将切换账号");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    loginByWechat();
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.create().show();
                        }
                    } else if (state == 400) {
                        loginByWechat();
                    } else if (state == 301) {
                        ToastUtils.showToast(getApplicationContext(), result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the WeChat nickname and avatar into wxUser; uploadAfter 1 uploads them straight away,
     * and any other value only stores them. There is no failure handler, so a failed fetch leaves
     * wxUser as it was.
     */
    public void fetchWechatUser(final int uploadAfter) {
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + wxLogin.getAccess_token() + "&openid=" + wxLogin.getOpenid();
        HttpRequest.getWx(url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String response) {
                Gson gson = new Gson();
                // The raw reply goes straight to Gson with no errcode check.
                wxUser = gson.fromJson(response, WxUserbean.class);

                if (uploadAfter == 1) {
                    uploadWechatUser();
                }
            }
        });
    }

    /**
     * Logs in with the WeChat identity; a 200 reply follows the same save, broadcast and next-step
     * path as password login, but without the change-password check.
     */
    public void loginByWechat() {
        String url = AppConstants.wchatLoginUrl + "&unionid=" + wxLogin.getUnionid() + "&openid=" + wxLogin.getOpenid();

        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String response) {
                JSONObject res = null;
                int state = 0;

                try {
                    res = new JSONObject(response);
                    String result = res.getString("em");
                    state = res.getInt("ec");

                    if (state == 200) {
                        JSONObject data = null;

                        data = res.getJSONObject("data");
                        String balance = data.toString();
                        Gson gson = new Gson();
                        PersonBean person = gson.fromJson(balance, PersonBean.class);
                        // The profile and the session must be saved before uploadWechatUser runs
                        // below, because the upload reads the session from preferences.
                        personDb.savePerson(person);
                        PrefUtils.putString(LoginPersonActivity.this, "session", data.getString("plum_session_api"));
                        Intent intent = new Intent("Intent.ACTION_INSERT_MAIN");
                        LoginPersonActivity.this.sendBroadcast(intent);

                        if (data.getString("has_password").equals("1")) {
                            Intent setpwdIntent = new Intent(LoginPersonActivity.this, SetPwdActivity.class);
                            startActivityForResult(setpwdIntent, REQUEST_SET_PWD);
                        } else {
                            handler.sendEmptyMessageDelayed(100, 1000);
                        }

                        // The profile upload is started while the screen may already be finishing
                        // through SetPwdActivity or the handler delay.
                        if (wxUser != null) {
                            uploadWechatUser();
                        } else {
                            fetchWechatUser(1);
                        }
                    } else if (state == 400) {
                        ToastUtils.showToast(getApplicationContext(), result);
                    } else if (state == 301) {
                        Intent bindIntent = new Intent(getApplicationContext(), BindAccountActivity.class);
                        bindIntent.putExtra("unionid", wxLogin.getUnionid());
                        bindIntent.putExtra("openid", wxLogin.getOpenid());
                        startActivityForResult(bindIntent, REQUEST_BIND_ACCOUNT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                CommonUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                CommonUtils.showProgressDialog("请稍候...", LoginPersonActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Sends the WeChat nickname and avatar link to the app server for the current session. It
     * needs wxUser to be non-null, and the result is only logged.
     */
    public void uploadWechatUser() {
        // The session is added right after the base URL with no parameter name, so wchatSetNickUrl
        // must end in the parameter that takes it; nick and img are URL-encoded.
        String url = AppConstants.wchatSetNickUrl + PrefUtils.getString(LoginPersonActivity.this, "session") + "&nick=" + encodeQueryValue(wxUser.getNickname()) + "&img=" + encodeQueryValue(wxUser.getHeadimgurl());
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Headers headers, Object t) {
                handleLogResponse(headers, (String) t);
            }

            protected void handleLogResponse(Headers headers, String response) {
                JSONObject res = null;
                int state = 0;

                try {
                    res = new JSONObject(response);
                    res.getString("em");
                    state = res.getInt("ec");

                    if (state == 200) {
                        Log.e("WXCSETUSET=======", "*********成功********");
                    } else {
                        Log.e("WXCSETUSET=======", "**********失败*******");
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

    /**
     * Shows the server's change-password notice. Cancel goes on as a normal successful login;
     * confirm opens SetPwdActivity with code 1 and leaves the dialog open until onActivityResult
     * dismisses it on OK.
     */
    private void showChangePwdDialog(PersonBean person, final String hasPassword) {
        pwdDialog = new AlertDialog.Builder(this).create();
        View dialog = View.inflate(getApplicationContext(), R.layout.dialog_change_pwd, null);
        TextView contnetText = (TextView) dialog.findViewById(R.id.tv_content);
        Button canceButton = (Button) dialog.findViewById(R.id.btn_cancle);
        Button confirmButton = (Button) dialog.findViewById(R.id.btn_confirm);

        contnetText.setText(person.getU_change_pwd_mag());

        // Cancel repeats the usual post-login steps: broadcast, then SetPwdActivity when
        // hasPassword is "1", else finish after one second.
        canceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdDialog.dismiss();

                Intent intent = new Intent("Intent.ACTION_INSERT_MAIN");
                LoginPersonActivity.this.sendBroadcast(intent);

                if (hasPassword.equals("1")) {
                    Intent setpwdIntent = new Intent(LoginPersonActivity.this, SetPwdActivity.class);
                    startActivityForResult(setpwdIntent, REQUEST_SET_PWD);
                } else {
                    handler.sendEmptyMessageDelayed(100, 1000);
                }
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newfogotpwdIntent = new Intent(LoginPersonActivity.this, SetPwdActivity.class);
                newfogotpwdIntent.putExtra("code", 1);
                startActivityForResult(newfogotpwdIntent, REQUEST_CHANGE_PWD);
            }
        });

        pwdDialog.setView(dialog);
        pwdDialog.show();
    }

    /**
     * Inner, not static, so its callbacks can reach getCodeText; the activity owns the only
     * instance and cancels it in onDestroy.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeText.setText("获取验证码");
            getCodeText.setClickable(true);
            getCodeText.setTextColor(getResources().getColor(R.color.maincolor));
            getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, e.g. 45600 ms left shows "45s后重发"; each tick
            // also re-disables the label.
            getCodeText.setText(millisUntilFinished / 1000 + "s后重发");
            getCodeText.setClickable(false);
            getCodeText.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
            getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
        }
    }

    /**
     * Created on the main thread in onCreate, so messages run on the UI thread. Every message
     * marks "againlogin" as "2" in settings and closes the screen with RESULT_OK.
     */
    private class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 客户端结束activity
            PrefUtils.putSettingString(LoginPersonActivity.this.getApplicationContext(), "againlogin", "2");
            LoginPersonActivity.this.setResult(RESULT_OK);
            finish();
        }
    }
}
