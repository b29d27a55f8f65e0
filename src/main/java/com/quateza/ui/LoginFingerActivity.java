/*
 * Guards a return to the app by asking the stored account's user for a nine-dot gesture, a
 * fingerprint, or another login route, and finishes with RESULT_OK once any of them succeeds.
 * onCreate loads the account and session, then initViews picks the fingerprint panel or the
 * gesture grid from per-account preference keys and wires the gesture check, which counts down a
 * per-account error counter and sends the user to password login when it runs out. The "more"
 * dialog opens password, SMS, register or WeChat login; the WeChat path resumes in onResume and
 * runs token exchange, binding check, login and profile update in that order. onActivityResult
 * maps each request code to finishing or staying.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.fingerline.ActFingerlineActivity;
import com.quateza.utils.fingerline.Lock9View;
import com.quateza.utils.fingerprint.FingerprintCore;
import com.quateza.utils.fingerprint.SettingsLauncher;
import com.quateza.views.CircleImageView;
import com.quateza.views.ClearEditText;
import com.quateza.views.CustomDialog;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录成功后，手势验证页面
 */
public class LoginFingerActivity extends BaseWhiteActivity implements View.OnClickListener {

    private LinearLayout fingerprintLayout;
    private Lock9View gestureView;
    private TextView forgetPwdText, titleText;
    private ImageView backImage;
    /**
     * Database helper whose stored person supplies the account, the avatar path and the masked
     * phone; it is set in onCreate before initViews reads it.
     */
    private PersonDBManager dbManager = null;
    /**
     * Account string that prefixes every per-account preference key, for example account +
     * "errorlogin_count" or account + "fingerprint_pwd".
     */
    private String account = "";
    private IWXAPI wxApi;
    /**
     * WeChat login progress: 0 when idle, 1 once an auth request is sent, and 3 after onResume has
     * looked for the reply, so each reply is read at most once.
     */
    private int wechatState = 0;
    /**
     * Profile from the WeChat userinfo call; while it is null, callers fetch it first with
     * fetchWxUserInfo(1), which then pushes it to the server.
     */
    private WxUserbean wxUser = null;
    /**
     * Token response holding the access token, openid and unionid; the binding check, login and
     * userinfo requests all read it, so fetchWxAccessToken must have filled it first.
     */
    private WxLoginBean wxLogin = null;
    private TextView hintDesc, moreButton;
    /**
     * Holds the gesture as the concatenated cell indices; an empty string means no gesture has
     * been set for this account.
     */
    private String gesturePwd;//手势密码
    /**
     * Session token loaded once in onCreate and appended to the password verification URL.
     */
    private String session;
    private CircleImageView logoImage;
    private TextView phoneText;
    /**
     * Request code for the gesture setup screen, which is started after the server accepts the
     * login password.
     */
    public static final int REQUEST_GESTURE_SETUP = 102;
    public static final int REQUEST_CONFIRM = 103;
    private TextView fingerprintTip;
    /**
     * Request codes for password setup, account binding, alternative login and forced password
     * login; onActivityResult switches on them, so they must stay distinct from 102 and 103.
     */
    private final int setPwdRequest = 13;
    private final int bindRequest = 14;
    private final int loginRequest = 15;
    private final int personRequest = 16;
    /**
     * Runs one second after a WeChat login that needs no password setup, marking "againlogin" as
     * "2" and finishing with RESULT_OK; the message code is not checked.
     */
    Handler finishHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            PrefUtils.putString(getApplicationContext(),"againlogin","2");
            setResult(RESULT_OK);
            finish();
            return false;
        }
    });
    /**
     * Avatar display options: no memory or disk cache, the placeholder drawable while loading and
     * on failure, and RGB_565 decoding, which uses half the memory of ARGB_8888.
     */
    private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
            .cacheOnDisc(false)
            .showImageOnLoading(R.drawable.zhanwei_avater)
            .showImageOnFail(R.drawable.zhanwei_avater)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .build();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerlinelogin);
        dbManager = CommonUtils.getPersonDBManager(this);
        // The account is read before initViews because every preference lookup there is keyed by
        // it.
        account = dbManager.getPerson().getU_account();
        session = PrefUtils.loadString(this, "session");
        // The API object is created and registered here; the WeChat click handler recreates it
        // only if it is null.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        initViews();


    }

    private void initViews() {
        logoImage = findViewById(R.id.img_logo);
        phoneText = findViewById(R.id.tv_phone);
        fingerprintLayout = findViewById(R.id.ll_fingerprint);
        backImage = findViewById(R.id.top_back);
        titleText = findViewById(R.id.top_title);
        hintDesc = findViewById(R.id.hint_desc_tv);
        moreButton = findViewById(R.id.tv_more);
        forgetPwdText = findViewById(R.id.tv_forgetpwd);

        gestureView = findViewById(R.id.lock_9_view);
        // This value decides both the layout branch below and whether the gesture callback is
        // installed at all.
        gesturePwd = PrefUtils.getString(getApplicationContext(), account + "fingerprint_pwd");

        backImage.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        fingerprintLayout.setOnClickListener(this);

        titleText.setText("安全登录");
        // Three cases: fingerprint on with no gesture shows only the fingerprint panel and opens
        // the dialog at once; fingerprint on with a gesture shows the grid and opens the dialog
        // unless the last login was by gesture; anything else shows only the grid.
        if (PrefUtils.getString(this, account + "fingerprint").equals("true") && gesturePwd.equals("")){
            //指纹密码
            fingerprintLayout.setVisibility(View.VISIBLE);
            gestureView.setVisibility(View.GONE);
            forgetPwdText.setVisibility(View.GONE);
            hintDesc.setVisibility(View.GONE);
            // initFingerprint must come before showFingerprintDialog, because the dialog's cancel
            // button and delayed check both use fingerprintCore.
            initFingerprint();
            showFingerprintDialog();
        }else if (PrefUtils.getString(this, account + "fingerprint").equals("true") &&
                !gesturePwd.equals("")){
            initFingerprint();
            // "logintype" is "1" after a gesture login and "2" after a fingerprint login, so a
            // user who last used the gesture is not prompted for a fingerprint first.
            if (!PrefUtils.getString(getApplicationContext(),"logintype").equals("1")){
                showFingerprintDialog();
            }

            fingerprintLayout.setVisibility(View.GONE);
            gestureView.setVisibility(View.VISIBLE);
            forgetPwdText.setVisibility(View.VISIBLE);
            hintDesc.setVisibility(View.VISIBLE);
        }else {
            //手势密码
            fingerprintLayout.setVisibility(View.GONE);
            gestureView.setVisibility(View.VISIBLE);
            forgetPwdText.setVisibility(View.VISIBLE);
            hintDesc.setVisibility(View.VISIBLE);
        }

        if (dbManager.getPerson() != null) {
            // The avatar path stored with the person is appended to the fixed API base and shown
            // in the round logo view.
            ImageLoader.getInstance().displayImage("https://api.app.example/" + dbManager.getPerson().getU_avatar(), logoImage, avatarOptions);
            account = dbManager.getPerson().getU_account();
            // Masks the middle of an 11-character account: "13812345678" gives head "138" and tail
            // "5678" (indices 7 to 10), shown as "138****5678".
            String qh = account.substring(0,3);
            String hh = account.substring(7,11);


            phoneText.setText(qh+"****"+hh);

        }

        // A count of zero or less sends the user straight to password login; its result comes back
        // under personRequest, which finishes this screen.
        int errorLoginCount = PrefUtils.getInt(getApplicationContext(), account + "errorlogin_count");

        if (errorLoginCount <= 0) {
            //跳转去密码登录页面重新登陆
            Intent intent = new Intent(getApplicationContext(), LoginPersonActivity.class);
            intent.putExtra("select", 1);
            startActivityForResult(intent, personRequest);
        }



        // The callback is attached only when a gesture exists, so with an empty gesture the grid
        // checks nothing.
        if (!gesturePwd.isEmpty()) {
            hintDesc.setText("请输入手势密码");
            gestureView.setGestureCallback(new Lock9View.GestureCallback() {

                @Override
                public void onGestureStart(@NonNull int[] pattern) {

                }

                @Override
                public boolean onGestureComplete(@NonNull int[] pattern) {

                    // Re-read on every attempt instead of captured once, so the reset to 5 after
                    // gesture setup is seen here.
                    int errorLoginCount = PrefUtils.getInt(getApplicationContext(), account + "errorlogin_count");

                    if (errorLoginCount <= 0) {
                        //跳转去密码登录页面重新登陆
                        Intent intent = new Intent(getApplicationContext(), LoginPersonActivity.class);
                        intent.putExtra("select", 1);
                        startActivityForResult(intent, personRequest);
                    } else {

                        StringBuilder builder = new StringBuilder();

                        // Turns the pattern into the stored form, for example cells [1, 2, 5, 8]
                        // become "1258", which is then compared with gesturePwd.
                        for (int pw : pattern) {
                            builder.append(pw);
                        }

                        String pwd = builder.toString();
                        if (!gesturePwd.equals(pwd)) {
                            //密码错误，停留在此页面
                            hintDesc.setTextColor(Color.RED);
                            // With 5 tries left, a wrong gesture stores 4 and shows "剩余尝试次数4次";
                            // once the stored count reaches 0, the next attempt redirects to
                            // password login instead of checking.
                            errorLoginCount = errorLoginCount - 1;
                            hintDesc.setText("手势密码不正确,剩余尝试次数" + errorLoginCount + "次");
                            PrefUtils.putInt(getApplicationContext(), account + "errorlogin_count", errorLoginCount);
                        } else {
                            //跳转到原主页面
                            Intent accountIntent = new Intent("Intent.ACTION_INSERT_MAIN");
                            sendBroadcast(accountIntent);

                            hintDesc.setTextColor(Color.GRAY);
                            hintDesc.setText("密码输入正确");
                            setResult(RESULT_OK);
                            // Records gesture as the last login type, marks re-login as done and
                            // restores the counter to 5 before finishing.
                            PrefUtils.putString(getApplicationContext(), "logintype", "1");
                            PrefUtils.putString(getApplicationContext(),"againlogin","2");
                            PrefUtils.putInt(getApplicationContext(), account + "errorlogin_count", 5);
                            finish();
                        }
                    }

                    return false;
                }
            });
        }


    }

    @Override
    public void onClick(View v) {
        // Dispatches the four views registered in initViews; back finishes without setting a
        // result.
        switch (v.getId()) {
            case R.id.top_back:
                this.finish();
                break;
            case R.id.tv_more:
                //更多
                showMoreDialog();
                break;
            case R.id.tv_forgetpwd:
                //忘记密码
                showPasswordConfirmDialog();
                break;
            case R.id.ll_fingerprint:
                showFingerprintDialog();
                break;
            default:
                break;
        }
    }

    private void showMoreDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_morelogin, null, false);
        final CustomDialog dialog = new CustomDialog(this, view, R.style.dialog);
        LinearLayout passwordLayout = (LinearLayout) view.findViewById(R.id.ll_passwordLogin);
        LinearLayout msgLayout = (LinearLayout) view.findViewById(R.id.ll_msgLogin);
        LinearLayout wechatLayout = (LinearLayout) view.findViewById(R.id.ll_wechatLogin);
        LinearLayout registerLayout = (LinearLayout) view.findViewById(R.id.ll_loginregister);
        LinearLayout fingerprintLoginLayout = (LinearLayout) view.findViewById(R.id.ll_fingerprintLogin);

        // The fingerprint entry is offered only in the second initViews case, where fingerprint is
        // on but the grid, not the fingerprint panel, is showing.
        if (PrefUtils.getString(getApplicationContext(),account+"fingerprint").equals("true") && !gesturePwd.equals("")) {
            fingerprintLoginLayout.setVisibility(View.VISIBLE);
        }else {
            fingerprintLoginLayout.setVisibility(View.GONE);
        }
        TextView orderText = (TextView) view.findViewById(R.id.tv_cancle);


        // Password and SMS entries open the same screen with "select" 1 or 2, both under
        // loginRequest, so a successful result finishes this screen too.
        passwordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginPersonActivity.class);
                intent.putExtra("select", 1);
                startActivityForResult(intent, loginRequest);
                dialog.dismiss();
            }
        });

        msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LoginPersonActivity.class);
                intent.putExtra("select", 2);
                startActivityForResult(intent, loginRequest);
                dialog.dismiss();
            }
        });

        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the flag to 1 makes the next onResume look for the auth reply.
                wechatState = 1;
                if (wxApi == null) {
                    wxApi = WXAPIFactory.createWXAPI(LoginFingerActivity.this, "YOUR_WX_APP_ID", true);
                }

                // Without the WeChat app installed the request cannot be sent, so the user is told
                // and the dialog stays open.
                if (!wxApi.isWXAppInstalled()) {
                    ToastUtils.showToast(getApplicationContext(), "您手机尚未安装微信，请安装后再登录");
                    return;
                }
                wxApi.registerApp("YOUR_WX_APP_ID");
                SendAuth.Req req = new SendAuth.Req();
                // The "snsapi_userinfo" scope is what allows the later userinfo request for
                // nickname and avatar.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_jj_login_state";
                // Clearing the shared static reply before sending means onResume can only pick up
                // the reply to this request.
                WXEntryActivity.lastResp = null;
                wxApi.sendReq(req);
                dialog.dismiss();
                dialog.dismiss();
            }
        });

        fingerprintLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the fingerprint dialog directly; fingerprintCore already exists because
                // this entry is visible only when initFingerprint has run.
                showFingerprintDialog();

                dialog.dismiss();
            }
        });

        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration opens LoginActivity under loginRequest, so success there also
                // finishes this screen.
                Intent registerIntent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivityForResult(registerIntent, loginRequest);
                dialog.dismiss();
            }
        });

        orderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves the flag from 1 to 3 before reading, so later resumes skip this block; if the user
        // came back without an auth reply, the attempt is simply dropped.
        if (wechatState == 1) {
            wechatState = 3;
            // type 1: auth response
            if (WXEntryActivity.lastResp != null && WXEntryActivity.lastResp.getType() == 1) {
                // The one-time code is taken and the static cleared so the same code is never
                // exchanged twice.
                String code = ((SendAuth.Resp) WXEntryActivity.lastResp).code;
                WXEntryActivity.lastResp = null;
                fetchWxAccessToken(code);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case loginRequest:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            // Forced password login ends this screen whatever the result; only a success also
            // passes RESULT_OK up.
            case personRequest:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case REQUEST_GESTURE_SETUP:
                //手势密码设置
                gesturePwd = PrefUtils.getString(getApplicationContext(), account + "fingerprint_pwd");
                PrefUtils.putInt(getApplicationContext(), account + "errorlogin_count", 5);
                if (gesturePwd.equals("")) {
                    finish();
                }
                break;
            case REQUEST_CONFIRM:
                //密码确认修改
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            // Password setup finishes this screen with RESULT_OK whatever the setup screen
            // returned.
            case setPwdRequest:
                setResult(RESULT_OK);
                finish();
                break;
            case bindRequest:
                // After a successful bind the profile is pushed to the server (fetching it first
                // if needed), and the screen finishes while those requests are still running.
                if (resultCode == RESULT_OK) {
                    if (wxUser != null) {
                        updateWxProfile();
                    } else {
                        fetchWxUserInfo(1);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 密码确认修改
     */
    public void showPasswordConfirmDialog() {

        // 获取要嵌入的视图
        View view = LayoutInflater.from(this).inflate(R.layout.pop_pwdconfrim, null);
        // The dialog is shown before its views are looked up, and the same dialog is handed to
        // verifyPassword so it closes only on a server success.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setView(view);
        dialog.show();
        final ClearEditText passwordEdit = view.findViewById(R.id.et_password);
        TextView confirmButton = view.findViewById(R.id.btn_comfrim);
        TextView canleText = view.findViewById(R.id.tv_cancle);

        canleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordEdit.getText().toString();
                // Empty input gets its own message; otherwise the length must be 6 to 30
                // inclusive, so "12345" is rejected and "123456" passes.
                if (password.equals("")) {
                    //为空提示
                    ToastUtils.showToast(getApplicationContext(), R.string.nopwd);
                    return;
                }

                if (!password.equals("")) {
                    if (password.length() < 6 || password.length() > 30) {
                        ToastUtils.showToast(getApplicationContext(), "密码长度应为6至30位");
                        return;
                    }
                }
                verifyPassword(password, dialog);
            }
        });

    }

    private void verifyPassword(String pwd, AlertDialog dialog) {
        // Appends the session and the URI-encoded password to the verification URL; the reply is
        // JSON with a code "ec" and a message "em".
        HttpRequest.get(this, AppConstants.verifyLoginPasswordUrl + session + "&psw=" + Uri.encode(pwd), new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object o) {
                String response = (String) o;
                handleResponse(response);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    String em = object.getString("em");
                    int ec = object.getInt("ec");
                    // Only ec 200 proceeds: the dialog closes, the keyboard is hidden, the stored
                    // gesture is cleared and gesture setup starts; any other code shows em and
                    // keeps the dialog open.
                    if (ec == 200) {
                        dialog.dismiss();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (getCurrentFocus() != null)
                            imm.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        // Clearing the gesture before setup lets onActivityResult tell whether a
                        // new one was saved.
                        PrefUtils.putString(getApplicationContext(), account + "fingerprint_pwd", "");
                        Intent intent = new Intent(getApplicationContext(), ActFingerlineActivity.class);
                        startActivityForResult(intent, REQUEST_GESTURE_SETUP);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), em);
                    }

                } catch (JSONException e) {
                    // An unparsable reply is only logged, leaving the dialog open.
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * 指纹验证
     */

    private FingerprintCore fingerprintCore;


    private void showFingerprintDialog() {
        View view = View.inflate(this, R.layout.dialog_fingerprint, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        // Not cancelable, so only the cancel text closes it, and that path also removes the
        // pending check and stops any running authentication.
        dialog.setCancelable(false);
        dialog.setView(view);
        dialog.show();

        // Shared with checkFingerprintState and the failure callback; each new dialog replaces it,
        // so messages go to the latest dialog.
        fingerprintTip = view.findViewById(R.id.fingerprint_guide_tip);
        TextView canleText = view.findViewById(R.id.tv_cancle);


        canleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerprintHandler.removeMessages(10);
                fingerprintCore.cancelAuthenticate();
                dialog.dismiss();
            }
        });
        // The check is delayed by one second through message 10; fingerprintTip is already set,
        // which checkFingerprintState needs when it writes the tip.
        fingerprintHandler.sendEmptyMessageDelayed(10, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removing message 10 stops a delayed check from running after destroy; authentication is
        // cancelled only if initFingerprint created a core.
        fingerprintHandler.removeMessages(10);
        if (fingerprintCore != null) {
            fingerprintCore.cancelAuthenticate();
        }
        super.onDestroy();
    }

    private void initFingerprint() {
        // Creates a new core on each call and attaches the shared listener, so success and failure
        // are reported through fingerprintListener.
        fingerprintCore = new FingerprintCore(this);
        fingerprintCore.setCallback(fingerprintListener);
    }

    /**
     * check fingerprint support state
     */
    private void checkFingerprintState() {
        // On a supported device with no enrolled fingerprint the system settings are opened
        // instead of listening; on an unsupported device only the tip changes.
        if (fingerprintCore.isSupport()) {
            if (!fingerprintCore.isHasEnrolledFingerprints()) {
                // No fingerprint enrolled, open settings
                SettingsLauncher.openSettings(this);
            } else {
                // Open fingerprint recognition
                fingerprintTip.setText(R.string.fingerprint_recognition_tip);
                // If authentication is already running, only the tip changes, so a second tap does
                // not start another listen.
                if (fingerprintCore.isAuthenticating()) {
                    // Check if it is already open
                    fingerprintTip.setText(R.string.fingerprint_recognition_authenticating);
                } else {
                    // Start listening
                    fingerprintCore.startAuthenticate();
                }
            }
        } else {
            fingerprintTip.setText(R.string.fingerprint_recognition_not_support);
        }

    }

    Handler fingerprintHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message 10 triggers the check, which matches what showFingerprintDialog sends
            // and what cancel and onDestroy remove.
            if (msg.what == 10) {
                checkFingerprintState();
            }
            return false;
        }
    });

    private FingerprintCore.FingerprintCallback fingerprintListener = new FingerprintCore.FingerprintCallback() {
        @Override
        public void onAuthenticateSuccess() {
            // Records fingerprint as the last login type, broadcasts the login action, sets
            // RESULT_OK, marks re-login done and finishes.
            PrefUtils.putString(getApplicationContext(), "logintype", "2");
            Intent accountIntent = new Intent("Intent.ACTION_INSERT_MAIN");
            sendBroadcast(accountIntent);
            setResult(RESULT_OK);
            PrefUtils.putString(getApplicationContext(),"againlogin","2");
            finish();
        }

        @Override
        public void onAuthenticateFailed(int code) {
            // fingerprintTip stays null until the first dialog has been shown, hence the check
            // before writing the failure text.
            if (fingerprintTip != null) {
                fingerprintTip.setText(R.string.fingerprint_recognition_failed);
            }
        }

        // Errors and the start result are ignored; the dialog keeps its current tip.
        @Override
        public void onAuthenticateError(int helpCode) {
        }

        @Override
        public void onStartAuthenticateResult(boolean isAvailable) {
        }


    };

    public void fetchWxAccessToken(String code) {
        // Exchanges the one-time auth code for the token response; a progress dialog is shown on
        // start and closed on finish or failure.
        HttpRequest.getWx("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + "YOUR_WX_APP_ID" +
                "&secret=" + "YOUR_WX_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code", new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object o) {
                String response = (String) o;
                handleResponse(response);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                CommonUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                CommonUtils.showProgressDialog("请稍候...", LoginFingerActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A nonzero "errcode" marks a failed exchange; a reply without that field
                    // counts as 0 through the optInt default and is accepted.
                    if (object.optInt("errcode", 0) != 0) {
                        ToastUtils.showToast(getApplicationContext(), "微信授权失败，请重试");
                        return;
                    }
                    Gson gson = new Gson();
                    // The whole reply is mapped onto the token bean, and only then is the binding
                    // check started, since it reads unionid and openid from it.
                    wxLogin = gson.fromJson(object.toString(), WxLoginBean.class);
                    checkWxBinding();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void fetchWxUserInfo(final int flag) {
        // Needs the access token and openid from wxLogin; flag 1 pushes the profile to the server
        // after parsing, any other value only caches it.
        HttpRequest.getWx("https://api.weixin.qq.com/sns/userinfo?access_token=" + wxLogin.getAccess_token() + "&openid=" + wxLogin.getOpenid(), new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object o) {
                String response = (String) o;
                handleResponse(response);
            }

            protected void handleResponse(String response) {
                Gson gson = new Gson();
                wxUser = gson.fromJson(response, WxUserbean.class);
                if (flag == 1) {
                    updateWxProfile();
                }
            }
        });
    }

    public void checkWxBinding() {
        // Asks the server which account, if any, is bound to this unionid and openid before
        // logging in.
        HttpRequest.get(this, AppConstants.wchatGetAccountUrl + "&unionid=" + wxLogin.getUnionid() + "&openid=" + wxLogin.getOpenid(), new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object o) {
                String response = (String) o;
                handleResponse(response);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String em = object.getString("em");
                    int ec = object.getInt("ec");
                    // On ec 200, a bound account equal to the current one logs in directly; a
                    // different one asks first, since logging in switches the account.
                    if (ec == 200) {
                        JSONObject data = object.getJSONObject("data");

                        String phone = data.getString("account");
                        data.getInt("status");
                        if (phone.equals(account)) {
                            //和当前账号相同
                            loginByWx();
                        } else {
                            //和当前账号不同
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginFingerActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("微信绑定账号，与当前登录账号不同，是否继续登录，登录将切换账号");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override        //确定按钮的响应事件
                                public void onClick(DialogInterface dialog, int which) {
                                    loginByWx();
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override            //取消按钮的响应事件
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();


                        }

                    } else if (ec == 400) {
                        //未绑定
                        loginByWx();
                    } else if (ec == 301) {
                        ToastUtils.showToast(getApplicationContext(), em);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void loginByWx() {
        // Logs in with unionid and openid under a progress dialog; the reply code chooses between
        // success, a message, or the bind screen.
        HttpRequest.get(this, AppConstants.wchatLoginUrl + "&unionid=" + wxLogin.getUnionid() + "&openid=" + wxLogin.getOpenid(), new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object o) {
                String response = (String) o;
                handleResponse(response);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                CommonUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                CommonUtils.showProgressDialog("请稍候...", LoginFingerActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    String em = object.getString("em");
                    int ec = object.getInt("ec");
                    // On success the person is saved to the database, the new session is stored,
                    // and the login action is broadcast before the next screen is chosen.
                    if (ec == 200) {
                        JSONObject data = object.getJSONObject("data");

                        Gson gson = new Gson();
                        PersonBean personBean = gson.fromJson(data.toString(), PersonBean.class);
                        dbManager.savePerson(personBean);
                        // Saved under "session", which updateWxProfile reads from preferences, so
                        // the profile update below uses this new session.
                        PrefUtils.saveString(LoginFingerActivity.this, "session", data.getString("plum_session_api"));
                        Intent intent1 = new Intent("Intent.ACTION_INSERT_MAIN");
                        sendBroadcast(intent1);
                        // "has_password" equal to "1" opens password setup under setPwdRequest;
                        // otherwise finishHandler finishes this screen after one second.
                        if (data.getString("has_password").equals("1")) {
                            Intent intent = new Intent(LoginFingerActivity.this, SetPwdActivity.class);
                            startActivityForResult(intent, setPwdRequest);
                        } else {
                            finishHandler.sendEmptyMessageDelayed(100, 1000);
                        }
                        // The profile update starts in either case, running alongside password
                        // setup or the delayed finish.
                        if (wxUser != null) {
                            updateWxProfile();
                        } else {
                            fetchWxUserInfo(1);
                        }

                    } else if (ec == 400) {
                        ToastUtils.showToast(getApplicationContext(), em);
                    } else if (ec == 301) {
                        // ec 301 opens the bind screen with unionid and openid; its result returns
                        // under bindRequest, which updates the profile and finishes.
                        Intent intent = new Intent(getApplicationContext(), BindAccountActivity.class);
                        intent.putExtra("unionid", wxLogin.getUnionid());
                        intent.putExtra("openid", wxLogin.getOpenid());
                        startActivityForResult(intent, bindRequest);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void updateWxProfile() {
        // Reads the session from preferences instead of the field, so a session saved by loginByWx
        // is used; nickname and avatar URL are URI-encoded, and wxUser must already be set, which
        // every caller checks.
        HttpRequest.get(this, AppConstants.wchatSetNickUrl + PrefUtils.loadString(this, "session") + "&nick=" + Uri.encode(wxUser.getNickname()) + "&img=" + Uri.encode(wxUser.getHeadimgurl()), new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Headers headers, Object o) {
                String response = (String) o;
                handleResponse(headers, response);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            protected void handleResponse(Headers headers, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    object.getString("em");
                    int ec = object.getInt("ec");
                    // The outcome is only logged; nothing on screen changes either way.
                    if (ec == 200) {
                        Log.e("WXCSETUSET=======", "*********成功********");
                    } else {
                        Log.e("WXCSETUSET=======", "**********失败*******");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
