/*
 * Runs the login screen, which signs a phone account in by password, by SMS code, or through
 * WeChat authorization, and then stores the returned user and session locally. Password or code
 * login posts the form from onClick and handles the JSON reply in the same callback. WeChat login
 * runs as a chain of requests: onResume picks up the auth code, requestWxAccessToken gets the
 * token, checkWxBinding looks up the bound account, and loginByWxUnion signs in and then uploads
 * the WeChat nickname and avatar. Requests share state through wxLogin, wxUser,
 * timestamp/signature and loginState. After a successful login the screen ends either through a
 * child activity result or through a delayed LoginHandler message.
 */
package com.quateza.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.google.gson.Gson;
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
import com.quateza.utils.Md5Utils;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.ClearEditText;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseRedActivity implements View.OnClickListener {
    /**
     * Views are looked up once in onCreate; the handlers below assume these fields are non-null,
     * so onCreate must finish before any click or network callback uses them.
     */
    private TextView backButton, privateText, getCodeText, registerText, topwdText, pwdTypeText, yzmTypeText;
    private TextView pwdTypeLine, yzmTypeLine;
    private ClearEditText accountEdit, pwdEdit;
    private Button loginButton;
    private EditText codeEdit;
    /**
     * agreeCheck1 decides whether the login button can be clicked; agreeCheck2 decides whether the
     * phone number is remembered under the "loginphone" preference after a successful login.
     */
    private CheckBox agreeCheck1, agreeCheck2;
    private ImageView wxLoginImage;

    /**
     * pwdLayout and yzmLayout are shown one at a time; the login handler reads yzmLayout's
     * visibility to decide between password login and code login.
     */
    private RelativeLayout pwdLayout, yzmLayout;
    private LinearLayout pwdTypeLayout, codeTypeLayout;

    /**
     * Distinct request codes (12 to 18) that onActivityResult uses to tell which child screen
     * returned; each must stay unique or results would be routed to the wrong branch.
     */
    private final int requestRegister = 0x0c, requestSetPwd = 0x0d, requestBindAccount = 0x0e, requestFinishOnOk15= 0x0f, requestFinishOnOk16 = 0x10,requestFinishOnOk17= 0x11, requestResetPwd = 0x12;

    private PersonDBManager personDbManager = null;
    /**
     * Drives the resend label for the verification code: 120000 ms in total, ticking once per 1000
     * ms, started only after a code request succeeds.
     */
    private CodeCountDownTimer codeTimer = new CodeCountDownTimer(120000, 1000);

    private Handler handler;

    /**
     * Both stay empty until requestVerifyCode gets an ec of 200, and code login refuses to send
     * while either one is empty.
     */
    private String timestamp = "", signature = "";

    private AlertDialog changePwdDialog;

    //微信登录相关
    private IWXAPI wxApi;
    /**
     * wxUser caches the WeChat profile so the upload can skip a second userinfo call; wxLogin
     * holds the token, openid and unionid that every later WeChat request reads.
     */
    private WxUserbean wxUser = null;
    private WxLoginBean wxLogin = null;
    /**
     * 0 means idle; a WeChat button click sets it to 1, and onResume moves it to 3 so the auth
     * response is handled at most once per click.
     */
    private int loginState = 0;

    /**
     * The account of the person stored in the local database, or empty if there is none; used to
     * prefill the field and to compare against the account bound to WeChat.
     */
    private String savedAccount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        personDbManager = CommonUtils.getPersonDBManager(this);
        // getPerson is called twice, and its result is only dereferenced after the null check.
        if (personDbManager.getPerson() != null) {
            savedAccount = personDbManager.getPerson().getU_account();
        }

        // The API object is created and registered here and again in the WeChat click branch, so
        // sendReq works even if this instance were lost.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");

        backButton = (TextView) findViewById(R.id.top_back);
        privateText = (TextView) findViewById(R.id.tv_private);
        getCodeText = (TextView) findViewById(R.id.tv_getCode);
        accountEdit = (ClearEditText) findViewById(R.id.et_account);
        pwdEdit = (ClearEditText) findViewById(R.id.et_pwd);
        codeEdit = (EditText) findViewById(R.id.et_code);
        loginButton = (Button) findViewById(R.id.login);

        pwdLayout = (RelativeLayout) findViewById(R.id.rl_pwd);
        yzmLayout = (RelativeLayout) findViewById(R.id.rl_yzm);

        registerText = (TextView) findViewById(R.id.tv_register);
        topwdText = (TextView) findViewById(R.id.tv_topwd);
        agreeCheck1 = (CheckBox) findViewById(R.id.cb_xieyi1);
        agreeCheck2 = (CheckBox) findViewById(R.id.cb_xieyi2);
        wxLoginImage = (ImageView) findViewById(R.id.img_wxLogin);

        pwdTypeText = (TextView) findViewById(R.id.tv_pwdtype);
        pwdTypeLine = (TextView) findViewById(R.id.tv_pwdtype_line);
        yzmTypeText = (TextView) findViewById(R.id.tv_yzmtype);
        yzmTypeLine = (TextView) findViewById(R.id.tv_yzmtype_line);
        pwdTypeLayout = (LinearLayout) findViewById(R.id.ll_passwordtype);
        codeTypeLayout = (LinearLayout) findViewById(R.id.ll_codetype);

        backButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        topwdText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        privateText.setOnClickListener(this);
        pwdTypeLayout.setOnClickListener(this);
        codeTypeLayout.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        wxLoginImage.setOnClickListener(this);

        // Shared by the password, code and WeChat paths, which each post message 100 with a
        // one-second delay to end the screen.
        handler = new LoginHandler();
        // Keeps the login button in step with the agreement box: unchecked makes it unclickable
        // and gray, checked restores it.
        agreeCheck1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    loginButton.setClickable(true);
                    loginButton.setBackgroundResource(R.drawable.btn_bg_new_corner20);
                } else {
                    loginButton.setClickable(false);
                    loginButton.setBackgroundResource(R.drawable.btn_bg_gray_new_corner20);
                }
            }

        });
        // Added before the text is prefilled below, so the prefilled number also passes through
        // the space-grouping watcher.
        accountEdit.addTextChangedListener(new PhoneTextWatcher());

        String localAccount = PrefUtils.get(this, "loginphone");
        // The database account wins; the remembered "loginphone" value is used only when
        // savedAccount is empty.
        if (!TextUtils.isEmpty(savedAccount)) {
            accountEdit.setText(savedAccount);
        } else {
            accountEdit.setText(localAccount);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Most branches pass RESULT_OK up and finish, so whoever opened this screen learns that
        // login completed.
        switch (requestCode) {
            case requestRegister:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            // Finishes whatever the result code is, because the user has already logged in before
            // the set-password screen was opened.
            case requestSetPwd:
                setResult(RESULT_OK);
                finish();
                break;
            // After a successful binding, the WeChat profile is uploaded (and fetched first if it
            // was never loaded), then the screen ends.
            case requestBindAccount:
                if (resultCode == RESULT_OK) {
                    if (wxUser != null) {
                        uploadWxUserInfo();
                    } else {
                        requestWxUserInfo(1);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case requestFinishOnOk15:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case requestFinishOnOk16:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case requestFinishOnOk17:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            // Runs only after the change-password dialog's confirm button; on success the dialog
            // is closed and the password field is emptied so the old password is not reused.
            case requestResetPwd:
                if (resultCode == RESULT_OK) {
                    changePwdDialog.dismiss();
                    pwdEdit.setText("");
                    pwdEdit.setHint(R.string.nopwd);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_register:
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                startActivityForResult(registerIntent, requestRegister);
                break;
            case R.id.tv_topwd:
                Intent resetPwdIntent = new Intent(this, ResetpwdActivity.class);
                startActivity(resetPwdIntent);
                break;
            // The tab switch only toggles visibility and colors, and that visibility is what the
            // login branch later reads to pick the login type.
            case R.id.ll_codetype:
                pwdLayout.setVisibility(View.GONE);
                yzmLayout.setVisibility(View.VISIBLE);

                pwdTypeText.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
                pwdTypeLine.setVisibility(View.INVISIBLE);

                yzmTypeText.setTextColor(getResources().getColor(R.color.maincolor));
                yzmTypeLine.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_passwordtype:
                pwdLayout.setVisibility(View.VISIBLE);
                yzmLayout.setVisibility(View.GONE);

                pwdTypeText.setTextColor(getResources().getColor(R.color.maincolor));
                pwdTypeLine.setVisibility(View.VISIBLE);

                yzmTypeText.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
                yzmTypeLine.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_getCode:
                requestVerifyCode();
                break;
            case R.id.img_wxLogin:
                // Set before the request goes out, so onResume knows a WeChat response may be
                // waiting when the user comes back.
                loginState = 1;
                if (null == wxApi) {
                    wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
                }
                if (!wxApi.isWXAppInstalled()) {
                    ToastUtils.showToast(getApplicationContext(), "您手机尚未安装微信，请安装后再登录");
                } else {
                    wxApi.registerApp("YOUR_WX_APP_ID");
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_jj_login_state";
                    // Clears any earlier response first, so onResume cannot act on an auth code
                    // left over from a previous attempt.
                    WXEntryActivity.lastResp = null;
                    wxApi.sendReq(req);
                }
                break;
            case R.id.login:
                // Removes the spaces that PhoneTextWatcher inserts, so "138 1234 5678" is
                // validated and sent as "13812345678".
                String account = accountEdit.getText().toString().replaceAll(" ", "").trim();
                String pwd = pwdEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();

                if (account.equals("")) {
                    ToastUtils.showToast(getApplicationContext(), R.string.noAccount);
                    return;
                } else if (!CommonUtils.isValidMobile(account)) {
                    ToastUtils.showToast(getApplicationContext(), R.string.Accountype);
                    return;
                }
                String urlString;
                RequestParams params = new RequestParams();
                // GONE for the code layout means password mode: the password must be 6 to 30
                // characters after trimming and is sent as form data, while the phone goes in the
                // query string.
                if (yzmLayout.getVisibility() == View.GONE) {
                    if (pwd.equals("")) {
                        ToastUtils.showToast(getApplicationContext(), R.string.nopwd);
                        return;
                    } else if (pwd.length() < 6 || pwd.length() > 30) {
                        ToastUtils.showToast(getApplicationContext(), "密码长度应为6至30位");
                        return;
                    }
                    urlString = AppConstants.loginUrl + "&phone=" + account;
                    params.addFormDataPart("password", pwd);
                } else {
                    //验证码登录
                    if (code.equals("")) {
                        ToastUtils.showToast(getApplicationContext(), R.string.noAccountCode);
                        return;
                    }
                    // Code login needs the timestamp and signature from the last successful code
                    // request, and they are sent along with the code.
                    if (timestamp.equals("") || signature.equals("")) {
                        ToastUtils.showToast(getApplicationContext(), "请重新获取验证码");
                        return;
                    }
                    urlString = AppConstants.codeLoginUrl + "&phone=" + account + "&code=" + code
                            + "&signature=" + signature + "&timestamp=" + timestamp;
                }
                HttpRequest.post(urlString, params, new BaseHttpRequestCallback() {
                    @Override
                    protected void onSuccess(Object t) {
                        handleResponse((String) t);
                    }

                    protected void handleResponse(String response) {
                        try {
                            JSONObject ob = new JSONObject(response);
                            String em = ob.getString("em");
                            // The server message is shown for every parsed reply, whatever the ec
                            // value, and ec 200 alone continues the login.
                            ToastUtils.showToast(getApplicationContext(), em);
                            if (ob.getInt("ec") == 200) {
                                setResult(RESULT_OK);
                                InputMethodManager imm =
                                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (getCurrentFocus() != null) {
                                    imm.hideSoftInputFromWindow(
                                            getCurrentFocus().getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                                // The data object is used twice: once mapped to PersonBean for the
                                // database, and once read directly for the session and
                                // has_password fields.
                                JSONObject data = ob.getJSONObject("data");
                                PersonBean person =
                                        new Gson().fromJson(data.toString(), PersonBean.class);
                                personDbManager.savePerson(person);
                                PrefUtils.putString(LoginActivity.this,
                                        "session", data.getString("plum_session_api"));
                                // With remembering on, cookies are cleared only when a different
                                // phone logs in; with it off, cookies are always cleared and the
                                // stored phone is blanked.
                                if (agreeCheck2.isChecked()) {
                                    String loginAccount = PrefUtils
                                            .get(LoginActivity.this, "loginphone");
                                    if (!loginAccount.equals(account)) {
                                        clearCookies();
                                    }
                                    PrefUtils.put(LoginActivity.this, "loginphone", account);
                                } else {
                                    clearCookies();
                                    PrefUtils.put(LoginActivity.this, "loginphone", "");
                                }

                                // A flag value of "2" shows the change-password dialog first, and
                                // the broadcast and exit steps then happen from that dialog's
                                // buttons.
                                if (person.getU_is_change_pwd().equals("2")) {
                                    //提示用户修改密码
                                    String hasPwd = data.getString("has_password");
                                    showChangePwdDialog(person, hasPwd);
                                } else {
                                    Intent promotionIntent = new Intent("Intent.ACTION_INSERT_MAIN");
                                    sendBroadcast(promotionIntent);
                                    //判断是否需要设置密码
                                    if (data.getString("has_password").equals("1")) {
                                        Intent setPwdIntent = new Intent(LoginActivity.this,
                                                SetPwdActivity.class);
                                        startActivityForResult(setPwdIntent, requestSetPwd);
                                    } else {
                                        handler.sendEmptyMessageDelayed(100, 1000);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getApplicationContext(), "登录失败，请重试");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The button is disabled while a request runs so a second tap cannot send
                        // a duplicate login.
                        loginButton.setClickable(false);
                        CommonUtils.showProgressDialog("请稍候...", LoginActivity.this);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Restored from the agreement box, not simply set to true, so an unchecked
                        // box still blocks login after the request.
                        loginButton.setClickable(agreeCheck1.isChecked());
                        CommonUtils.dismissProgressDialog();
                    }
                });
                break;
            case R.id.tv_private:
                Intent webIntent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                webIntent.putExtra("title", "隐私政策");
                webIntent.putExtra("url", "https://api.company.example/index/privacyPolicy");
                startActivity(webIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 显示修改密码弹窗
     */
    private void showChangePwdDialog(PersonBean person, final String hasPwd) {
        // Kept in a field because onActivityResult dismisses it when the reset-password screen
        // returns OK.
        changePwdDialog = new AlertDialog.Builder(this).create();
        View contentView = View
                .inflate(getApplicationContext(), R.layout.dialog_change_pwd, null);
        TextView contentText = (TextView) contentView.findViewById(R.id.tv_content);
        Button cancleBtn = (Button) contentView.findViewById(R.id.btn_cancle);
        Button confirmBtn = (Button) contentView.findViewById(R.id.btn_confirm);
        contentText.setText(person.getU_change_pwd_mag());

        // Cancel skips the password change and carries on exactly like the non-dialog path:
        // broadcast, then either set the password or finish after one second.
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePwdDialog.dismiss();
                Intent promotionIntent = new Intent("Intent.ACTION_INSERT_MAIN");
                sendBroadcast(promotionIntent);
                if (hasPwd.equals("1")) {
                    //跳转设置密码界面
                    Intent setPwdIntent = new Intent(LoginActivity.this, SetPwdActivity.class);
                    startActivityForResult(setPwdIntent, requestSetPwd);
                } else {
                    handler.sendEmptyMessageDelayed(100, 1000);
                }
            }
        });
        // Confirm opens SetPwdActivity with code 1 under requestResetPwd and leaves the dialog
        // open; onActivityResult closes it on success.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转修改密码界面
                Intent setPwdIntent = new Intent(LoginActivity.this, SetPwdActivity.class);
                setPwdIntent.putExtra("code", 1);
                startActivityForResult(setPwdIntent, requestResetPwd);
            }
        });

        changePwdDialog.setView(contentView);
        changePwdDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // WeChat returns control by resuming this activity; the auth result is read from the
        // static WXEntryActivity.lastResp field.
        if (loginState == 1) {
            loginState = 3;
            if (null != WXEntryActivity.lastResp) {
                // Only a response of type 1 is cast to SendAuth.Resp; it is cleared before the
                // token request so a later resume cannot send the same code again.
                if (WXEntryActivity.lastResp.getType() == 1) {
                    //微信回传的数据
                    String code = ((SendAuth.Resp) WXEntryActivity.lastResp).code;
                    WXEntryActivity.lastResp = null;
                    requestWxAccessToken(code);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelled so that no tick can update getCodeText after the activity is gone.
        codeTimer.cancel();
        super.onDestroy();
    }

    /**
     * 清除Cookies
     */
    public void clearCookies() {
        // The sync manager is created before CookieManager is used, and then every WebView cookie
        // is removed, not only the ones for this account.
        CookieSyncManager.createInstance(this);
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager
                .getInstance();
        // 移除cookies
        cookieManager.removeAllCookie();
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        // Uses the same space stripping and mobile checks as login, so a code is only requested
        // for a number that login would also accept.
        String account = accountEdit.getText().toString().replaceAll(" ", "").trim();
        if (account.equals("")) {
            ToastUtils.showToast(getApplicationContext(), R.string.noAccount);
            return;
        } else if (!CommonUtils.isValidMobile(account)) {
            ToastUtils.showToast(getApplicationContext(), R.string.Accountype);
            return;
        }
        // The token is an MD5 of the account's MD5 joined with a fixed salt; for a 32-character
        // digest it keeps characters 1 to 4 and 26 to 29, which gives 8 characters, then
        // upper-cases them.
        String token = Md5Utils.md5Lower(Md5Utils.md5Lower(account) + "YOUR_TOKEN_SALT");
        token = token.substring(1, 5) + token.substring(token.length() - 6, token.length() - 2);
        token = token.toUpperCase();
        HttpRequest.get(this, AppConstants.loginSendCodeUrl +
                "&phone=" + account
                + "&token=" + token, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject ob = new JSONObject(response);
                    String em = ob.getString("em");
                    if (ob.getInt("ec") == 200) {
                        JSONObject data = ob.getJSONObject("data");
                        timestamp = data.getString("timestamp");
                        signature = data.getString("signature");
                        // The timer keeps the button disabled for 120 seconds; it is not started
                        // on any other ec, so the button is re-enabled there at once.
                        codeTimer.start();
                    } else if (ob.getInt("ec") == 400) {
                        getCodeText.setClickable(true);
                        getCodeText.setBackgroundResource(R.drawable.shape_gradient_corners5);
                    } else {
                        getCodeText.setClickable(true);
                        getCodeText.setBackgroundResource(R.drawable.shape_gradient_corners5);
                    }
                    ToastUtils.showToast(getApplicationContext(), em);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                getCodeText.setClickable(true);
                getCodeText.setBackgroundResource(R.drawable.shape_gradient_corners5);
                ToastUtils.showToast(getApplicationContext(), "请检查网络");
            }

            @Override
            public void onStart() {
                super.onStart();
                // Disabled as soon as the request starts so repeated taps cannot send several SMS
                // requests.
                getCodeText.setClickable(false);
                getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_gray);
            }
        });
    }

    /**
     * 通过微信结果拿到access_token
     *
     * @param code 微信授权返回的code
     */
    public void requestWxAccessToken(String code) {
        // The code from the WeChat app is exchanged for access_token, openid and unionid at the
        // public OAuth endpoint.
        HttpRequest.getWx("https://api.weixin.qq.com/sns/oauth2/access_token?" +
                "appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code +
                "&grant_type=authorization_code", new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject ob = new JSONObject(response);
                    // Failures from this endpoint come back with a non-zero errcode in the JSON
                    // body; a missing errcode counts as 0, meaning success.
                    if (ob.optInt("errcode", 0) != 0) {
                        ToastUtils.showToast(getApplicationContext(), "微信授权失败，请重试");
                        return;
                    }
                    Gson gson = new Gson();
                    wxLogin = gson.fromJson(ob.toString(), WxLoginBean.class);
                    // Runs only after wxLogin is set, because the binding check reads its unionid
                    // and openid.
                    checkWxBinding();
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
                CommonUtils.showProgressDialog("请稍候...", LoginActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * 查询微信登录绑定的账号信息
     */
    public void checkWxBinding() {
        HttpRequest.get(this, AppConstants.wchatGetAccountUrl + "&unionid=" +
                wxLogin.getUnionid() +
                "&openid=" + wxLogin.getOpenid(), new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject ob = new JSONObject(response);
                    String em = ob.getString("em");
                    int ec = ob.getInt("ec");
                    // ec 200 means the WeChat identity is already bound: the bound account is
                    // compared with the database account, or else with the remembered phone, and a
                    // mismatch asks the user before switching accounts.
                    if (ec == 200) {
                        JSONObject data = ob.getJSONObject("data");
                        String account = data.getString("account");
                        // The status value is read, but nothing is done with it.
                        data.getInt("status");
                        if (!savedAccount.equals("")) {
                            if (account.equals(savedAccount)) {
                                loginByWxUnion();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog
                                        .Builder(LoginActivity.this);
                                builder.setTitle("提示");
                                builder.setMessage("微信绑定账号，与当前登录账号不同，是否继续登录，登录将切换账号");
                                builder.setPositiveButton("确定", new DialogInterface.
                                        OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        loginByWxUnion();
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.
                                        OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        } else {
                            String loginAccount = PrefUtils.get(LoginActivity.this, "loginphone");
                            if (!loginAccount.equals("")) {
                                if (account.equals(loginAccount)) {
                                    loginByWxUnion();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog
                                            .Builder(LoginActivity.this);
                                    builder.setTitle("提示");
                                    builder.setMessage("当前微信绑定账号与上次登录账号不同，是否继续登录，登录将切换账号");
                                    builder.setPositiveButton("确定", new DialogInterface.
                                            OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            loginByWxUnion();
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeButton("取消", new DialogInterface.
                                            OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            } else {
                                loginByWxUnion();
                            }
                        }
                    } else if (ec == 400) {
                        loginByWxUnion();
                    } else if (ec == 301) {
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求微信用户信息
     *
     * @param type 为1时获取后上传昵称和头像
     */
    public void requestWxUserInfo(final int type) {
        // Uses the token and openid from wxLogin, so it must not run before requestWxAccessToken
        // has succeeded.
        HttpRequest.getWx("https://api.weixin.qq.com/sns/userinfo?access_token=" +
                wxLogin.getAccess_token() + "&openid=" + wxLogin.getOpenid(),
                new BaseHttpRequestCallback() {
                    @Override
                    protected void onSuccess(Object t) {
                        handleResponse((String) t);
                    }

                    protected void handleResponse(String response) {
                        Gson gson = new Gson();
                        wxUser = gson.fromJson(response, WxUserbean.class);
                        // Type 1 uploads the nickname and avatar right after the profile arrives;
                        // any other type only caches it in wxUser.
                        if (type == 1) {
                            uploadWxUserInfo();
                        }
                    }
                });
    }

    /**
     * 使用微信登录
     */
    public void loginByWxUnion() {
        HttpRequest.get(this, AppConstants.wchatLoginUrl + "&unionid=" +
                wxLogin.getUnionid() +
                "&openid=" + wxLogin.getOpenid(), new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject ob = new JSONObject(response);
                    String em = ob.getString("em");
                    int ec = ob.getInt("ec");
                    // On ec 200 the flow matches password login: save the person and session,
                    // broadcast, then set a password or finish after one second.
                    if (ec == 200) {
                        JSONObject data = ob.getJSONObject("data");
                        PersonBean person =
                                new Gson().fromJson(data.toString(), PersonBean.class);
                        personDbManager.savePerson(person);
                        //保存用户
                        PrefUtils.putString(LoginActivity.this,
                                "session", data.getString("plum_session_api"));

                        Intent promotionIntent = new Intent("Intent.ACTION_INSERT_MAIN");
                        sendBroadcast(promotionIntent);

                        //判断是否需要设置密码
                        if (data.getString("has_password").equals("1")) {
                            Intent setPwdIntent = new Intent(LoginActivity.this,
                                    SetPwdActivity.class);
                            startActivityForResult(setPwdIntent, requestSetPwd);
                        } else {
                            handler.sendEmptyMessageDelayed(100, 1000);
                        }

                        // The profile upload reads the session saved a few lines above, so it has
                        // to come after the savePerson and session writes.
                        if (wxUser != null) {
                            uploadWxUserInfo();
                        } else {
                            requestWxUserInfo(1);
                        }
                    } else if (ec == 400) {
                        ToastUtils.showToast(getApplicationContext(), em);
                    } else if (ec == 301) {
                        Intent bindAccount = new Intent(getApplicationContext(),
                                BindAccountActivity.class);
                        bindAccount.putExtra("unionid", wxLogin.getUnionid());
                        bindAccount.putExtra("openid", wxLogin.getOpenid());
                        startActivityForResult(bindAccount, requestBindAccount);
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
                CommonUtils.showProgressDialog("请稍候...", LoginActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * 上传用户昵称和头像
     */
    public void uploadWxUserInfo() {
        // The session is appended straight onto the base URL, and the nickname and avatar URL are
        // URI-encoded so spaces or symbols do not break the query.
        HttpRequest.get(this, AppConstants.wchatSetNickUrl + PrefUtils.getString(this, "session") +
                        "&nick=" + Uri.encode(wxUser.getNickname()) + "&img" + "=" +
                        Uri.encode(wxUser.getHeadimgurl()),
                new BaseHttpRequestCallback() {
                    @Override
                    protected void onSuccess(Headers headers, Object t) {
                        handleResponse(headers, (String) t);
                    }

                    // The result is only logged; a failed upload has no effect on the login that
                    // has already happened.
                    protected void handleResponse(Headers headers, String response) {
                        try {
                            JSONObject ob = new JSONObject(response);
                            ob.getString("em");
                            if (ob.getInt("ec") == 200) {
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

    //验证码登录按钮计时器
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeText.setText("获取验证码");
            getCodeText.setClickable(true);
            getCodeText.setBackgroundResource(R.drawable.shape_gradient_corners5);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated: 45500 ms left gives "45s后重发". The button is
            // disabled again on every tick.
            getCodeText.setText(millisUntilFinished / 1000 + "s后重发");
            getCodeText.setClickable(false);
            getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_gray);
        }
    }

    /**
     * 监控手机号输入框，按位插入空格分组
     */
    class PhoneTextWatcher implements TextWatcher {
        /**
         * prevLength and currLength are text lengths from before and after a change; editing marks
         * a user change that afterTextChanged should reformat.
         */
        int prevLength = 0, currLength = 0;
        boolean editing = false;
        int cursorPos = 0;
        /**
         * Holds a copy of the new text captured in onTextChanged and is rebuilt with spaces in
         * afterTextChanged.
         */
        private StringBuffer textBuffer = new StringBuffer();
        private char[] phoneChars;
        /**
         * Number of spaces in the text before the change, compared with the spaces inserted
         * afterwards to shift the cursor.
         */
        int spaceCount = 0;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currLength = s.length();
            textBuffer.append(s.toString());
            // For a length change on text of 3 or more characters the flag is toggled, not set. A
            // user edit turns it on; the nested call caused by setText in afterTextChanged turns
            // it off again, so the nested afterTextChanged does not reformat a second time.
            if (currLength != prevLength) {
                if (currLength >= 3) {
                    if (editing) {
                        editing = false;
                    } else {
                        editing = true;
                    }
                } else {
                    editing = false;
                }
            } else {
                editing = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            prevLength = s.length();
            // The buffer is emptied before every change so it only ever holds the current text.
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
            // cursorPos is read before any spaces are moved, so it is the caret position in the
            // user's unformatted text.
            if (editing) {
                cursorPos = accountEdit.getSelectionEnd();
                int i = 0;
                // i only advances when a character is kept, because deleteCharAt shifts the next
                // character into position i.
                while (i < textBuffer.length()) {
                    if (textBuffer.charAt(i) == ' ') {
                        textBuffer.deleteCharAt(i);
                    } else {
                        i++;
                    }
                }
                int index = 0, spaceNum = 0;
                // Spaces go at indexes 3, 8, 13 and 18 of the growing buffer, giving groups of 3,
                // 4, 4, 4. For "13812345678": one space at 3 gives "138 12345678", one at 8 gives
                // "138 1234 5678", and index 13 then equals the length, so the loop stops.
                while (index < textBuffer.length()) {
                    if (index == 3 || index == 8 || index == 13 || index == 18) {
                        textBuffer.insert(index, ' ');
                        spaceNum += 1;
                    }
                    index++;
                }
                // The cursor only moves right when spaces were added. Typing the 4th digit of
                // "138" makes "138 1": spaceCount is 0, spaceNum is 1, so a cursor at 4 moves to
                // 5. Removing spaces does not move it left.
                if (spaceNum > spaceCount) {
                    cursorPos = cursorPos + spaceNum - spaceCount;
                }
                phoneChars = new char[textBuffer.length()];
                textBuffer.getChars(0, textBuffer.length(), phoneChars, 0);
                String str = textBuffer.toString();
                // Clamped to the text bounds so that setSelection never gets an index outside the
                // new string.
                if (cursorPos > str.length()) {
                    cursorPos = str.length();
                } else if (cursorPos < 0) {
                    cursorPos = 0;
                }
                // setText runs the watcher again from inside this method; the toggle in
                // onTextChanged keeps that nested call from reformatting.
                accountEdit.setText(str);
                Selection.setSelection(accountEdit.getText(), cursorPos);
                // Cleared after the rewrite so the next user keystroke starts a fresh cycle.
                editing = false;
            }
        }

    }

    /**
     * Every message it gets, in practice only 100, records "againlogin" as "2", returns RESULT_OK
     * and closes the login screen.
     */
    private class LoginHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            PrefUtils.put(getApplicationContext(), "againlogin", "2");
            setResult(RESULT_OK);
            finish();
        }
    }
}
