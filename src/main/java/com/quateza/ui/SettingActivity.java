/*
 * Runs a settings screen whose rows come from the server and whose taps are routed by each row's
 * skip code and url key; it also drives binding a WeChat account. loadSettings refills viewInfos,
 * the list the adapter shares, on create and after bind or refresh results. Binding is a chain: a
 * row tap sets authState to 2 and sends an auth request, onResume picks up the code
 * WXEntryActivity left in lastResp, requestWxAccessToken trades it for wxLogin, and
 * checkBindStatus asks the server about that union and open id before opening BindAccountActivity.
 * On its RESULT_OK the list reloads and the WeChat nickname and avatar are sent, fetched first
 * when wxUser is null.
 */
package com.quateza.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quateza.adapter.PersonalSettingAdapter;
import com.quateza.bean.PersonalViewinfo;
import com.quateza.bean.WxLoginBean;
import com.quateza.bean.WxUserbean;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.jiujiu.wxapi.WXEntryActivity;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.MyListview;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseWhiteActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private ProgressLinearLayout loadingLayout;

    private MyListview listView;
    private Button exitButton;

    /**
     * Read in onCreate and appended to the settings and nickname URLs.
     */
    private String session = "";
    private PersonDBManager personDBManager = null;
    /**
     * The adapter is built on this same list object, so loadSettings clears and refills it in
     * place rather than replacing it, and notifyDataSetChanged then shows the new rows.
     */
    private List<PersonalViewinfo> viewInfos = new ArrayList<>();
    private PersonalSettingAdapter adapter = null;
    private ProgressDialog progressDialog = null;
    /**
     * Used for both the set and the change password screens; onActivityResult treats them alike.
     */
    private final int REQUEST_SET_PWD = 13;

    private IWXAPI wxApi;
    /**
     * Filled by fetchWxUserInfo; while null, a bind result triggers a fetch before the nickname
     * update.
     */
    private WxUserbean wxUser = null;
    /**
     * Holds the access token, open id and union id from requestWxAccessToken; fetchWxUserInfo and
     * checkBindStatus read it and need it set first.
     */
    private WxLoginBean wxLogin = null;
    /**
     * 2 means an auth request was sent and onResume should look for a response; onResume moves it
     * to 3 so the response is consumed once.
     */
    private int authState = 0;
    private static final int REQUEST_BIND = 100;
    private static final int REQUEST_REFRESH = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        personDBManager = CommonUtils.getPersonDBManager(this);
        session = PrefUtils.getString(getApplicationContext(), "session");

        // Registered at creation; the row handler also re-creates the API if it is null and
        // registers again before sending.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        initViews();

        loadSettings();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        loadingLayout = (ProgressLinearLayout)findViewById(R.id.ll_progress);

        listView = (MyListview)findViewById(R.id.lv_set);
        exitButton = (Button)findViewById(R.id.btn_exit);

        backButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        titleView.setText("设置");

        progressDialog = new ProgressDialog(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes viewInfos directly, which matches because the
                // adapter shows this same list in order.
                PersonalViewinfo pv = viewInfos.get(position);

                // Skip codes: 1 routes by the url key below, 2 opens in-app web or article
                // content, 3 opens the system browser, 4 opens the WeChat account screen; other
                // codes do nothing.
                if (pv.getSkip() == 1) {
                    String str = pv.getUrl();
                    switch (str) {
                        case "wchatBound": {    //微信绑定
                            // Set before the install check, so if WeChat is missing the early
                            // return still leaves 2 and the next onResume just moves it to 3
                            // without finding a response.
                            authState = 2;  //是否发起了微信授权
                            if (wxApi == null) {
                                wxApi = WXAPIFactory.createWXAPI(SettingActivity.this, "YOUR_WECHAT_APP_ID", true);
                            }

                            // Check if wechat app is installed
                            if (!wxApi.isWXAppInstalled()) {
                                ToastUtils.showToast(getApplicationContext(), "您手机尚未安装微信，请安装后再登录");
                                return;
                            } else {
                                // Register wechat sdk
                                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                            }

                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            // state is a fixed string sent with the request.
                            req.state = "wechat_sdk_jj_login_state";
                            // Clears any earlier response so onResume cannot mistake a stale one
                            // for the answer to this request.
                            WXEntryActivity.lastResp = null;
                            wxApi.sendReq(req);
                            break;
                        }

                        case "setPsw": {    //设置密码
                            Intent intent = new Intent(SettingActivity.this, SetPwdActivity.class);
                            startActivityForResult(intent, REQUEST_SET_PWD);
                            break;
                        }

                        case "changePsw": { //修改密码
                            Intent intent = new Intent(SettingActivity.this, SetPwdActivity.class);
                            // code 1 makes SetPwdActivity show the change form; the set-password
                            // case sends no extra and gets the set form.
                            intent.putExtra("code", 1);
                            startActivityForResult(intent, REQUEST_SET_PWD);
                            break;
                        }

                        case "accountSafe": { //账户安全
                            Intent intent = new Intent(getApplicationContext(), AccountSecretActivity.class);
                            intent.putExtra("title", pv.getName());
                            startActivity(intent);
                            break;
                        }

                        case "aboutUs": { //关于我们
                            // Type 2 opens the about article, while an empty url under skip 2
                            // opens type 1.
                            PageNavigator.openArticleWithType(SettingActivity.this, "artical-detail", 2);
                            break;
                        }

                        case "modifyAccount": { //修改账号
                            Intent intent = new Intent(getApplicationContext(), ChangeAccountActivity.class);
                            intent.putExtra("title", pv.getName());
                            startActivity(intent);
                            break;
                        }

                        default:
                            break;
                    }
                } else if (pv.getSkip() == 2) {
                    // An empty url falls back to the type 1 article instead of loading a blank
                    // page.
                    if (pv.getUrl().equals("")) {
                        PageNavigator.openArticleWithType(SettingActivity.this, "artical-detail", 1);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                        intent.putExtra("title", pv.getName());
                        intent.putExtra("url", pv.getUrl());
                        startActivity(intent);
                    }
                } else if (pv.getSkip() == 3) { //打开系统浏览器
                    // With an empty url nothing opens; otherwise the url is handed to any app that
                    // can browse it.
                    if (!pv.getUrl().equals("")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        Uri content_url = Uri.parse(pv.getUrl());
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                } else if(pv.getSkip() == 4) {
                    Intent intent = new Intent(getApplicationContext(), WechatAccountActivity.class);
                    // Titled from getText, while the other branches use getName.
                    intent.putExtra("title", pv.getText());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;

            case R.id.btn_exit: {
                // Does nothing when no person is stored; otherwise decides the auto-login flag
                // from the account's fingerprint prefs.
                if (personDBManager.getPerson() != null) {
                    String u_account = personDBManager.getPerson().getU_account();
                    String xpwd = PrefUtils.readValue(getApplicationContext(), u_account + "fingerprint_pwd");//指纹密码
                    String xHttp = PrefUtils.readValue(getApplicationContext(), u_account + "fingerprint");//是否使用了指纹功能
                    //设置不会自动登录
                    if (xpwd.equals("") && !xHttp.equals("true")) {
                        PrefUtils.writeValue(getApplicationContext(), "againlogin", "3");
                    } else {
                        PrefUtils.writeValue(getApplicationContext(), "againlogin", "1");
                    }

                    // Called only after the againlogin flag is written.
                    CommonUtils.requestSessionRefresh(SettingActivity.this);
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SET_PWD:
                if (resultCode == RESULT_OK) {
                    // Passes the password screen's RESULT_OK on and closes, so a completed set or
                    // change closes this screen as well.
                    setResult(RESULT_OK);
                    SettingActivity.this.finish();
                }
                break;

            case REQUEST_BIND:
                if(resultCode == RESULT_OK) {
                    // Reloads the rows so the list reflects the new binding.
                    loadSettings();

                    // With no cached user info, fetching with mode 1 makes the fetch call
                    // updateWxUserInfo once it has the data.
                    if(wxUser != null)
                        updateWxUserInfo();
                    else
                        fetchWxUserInfo(1);
                }
                break;

            case REQUEST_REFRESH:
                if(resultCode == RESULT_OK) {
                    loadSettings();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Needs wxLogin set by requestWxAccessToken; mode 1 sends the nickname update after parsing,
     * while any other mode only caches wxUser.
     */
    public void fetchWxUserInfo(final int mode) {
        String wxGetUserUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + wxLogin.getAccess_token()
                + "&openid=" + wxLogin.getOpenid();

        HttpRequest.getWx(wxGetUserUrl, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String resJson) {

                Gson gson = new Gson();
                wxUser = gson.fromJson(resJson, WxUserbean.class);
                if(mode == 1)
                    updateWxUserInfo();
            }
        });
    }

    public void updateWxUserInfo() {
        // Nickname and avatar URL are encoded with Uri.encode so characters such as spaces or &
        // cannot break the query; the session is appended unencoded.
        String wchatSetNicknameUrl = AppConstants.wchatSetNickUrl + session + "&nick=" + Uri.encode(wxUser.getNickname()) + "&img=" + Uri.encode(wxUser.getHeadimgurl());

        HttpRequest.get(this, wchatSetNicknameUrl, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            // The outcome is only logged; the screen shows nothing to the user either way.
            protected void handleResponse(String resJson) {
                try {
                    JSONObject json = new JSONObject(resJson);
                    int ec = json.getInt("ec");
                    String em = json.getString("em");
                    if(ec == 200) {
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

    @Override
    public void onResume() {
        super.onResume();
        // Returning from WeChat resumes this screen; the state check limits the lookup to once per
        // auth request.
        if (authState == 2) {
            authState = 3;
            // type 1 is the WeChat auth response
            if (WXEntryActivity.lastResp != null && WXEntryActivity.lastResp.getType() == 1) {
                // The cast holds because the type was checked to be the auth response just before.
                String code = ((SendAuth.Resp) WXEntryActivity.lastResp).code;
                // Cleared before the token request so a later resume cannot resend the same code.
                WXEntryActivity.lastResp = null;
                requestWxAccessToken(code);
            }
        }
    }

    public void loadSettings() {
        String url = AppConstants.indexSetUrl + session;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            // On any ec other than 200 the list is not cleared, so earlier rows stay; the adapter
            // is still attached or notified either way.
            protected void handleResponse(String str) {
                try {
                    JSONObject json = new JSONObject(str);
                    int ec = json.getInt("ec");

                    if (ec == 200) {
                        // Each array element is parsed separately with Gson into a row object,
                        // keeping the server's order.
                        JSONArray data = json.getJSONArray("data");
                        viewInfos.clear();
                        for (int i = 0; i < data.length(); i++) {
                            Gson gson = new Gson();
                            PersonalViewinfo personalViewinfo = gson.fromJson(data.get(i).toString(), PersonalViewinfo.class);
                            viewInfos.add(personalViewinfo);
                        }

                        // The adapter is created on the first load and only notified afterwards,
                        // since it keeps the viewInfos reference.
                        if (adapter == null) {
                            adapter = new PersonalSettingAdapter(viewInfos, getApplicationContext());
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (adapter == null) {
                            adapter = new PersonalSettingAdapter(viewInfos, getApplicationContext());
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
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
                // The loading view covers the screen from request start until onFinish hides it.
                loadingLayout.showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingLayout.hideLoading();
            }
        });
    }

    public void requestWxAccessToken(String code) {
        String requestWxTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="
                + code + "&grant_type=authorization_code";

        HttpRequest.getWx(requestWxTokenUrl, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String resJson) {
                try {
                    JSONObject json = new JSONObject(resJson);
                    // optInt defaults to 0, so a response with no errcode counts as success and
                    // goes on to parsing.
                    if (json.optInt("errcode", 0) != 0) {
                        ToastUtils.showToast(getApplicationContext(), "微信授权失败，请重试");
                        progressDialog.dismiss();
                        return;
                    }

                    Gson gson = new Gson();
                    // wxLogin must be set before checkBindStatus, which reads its union and open
                    // ids.
                    wxLogin = gson.fromJson(json.toString(), WxLoginBean.class);
                    checkBindStatus();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Dismissed on every failure path as well as in onFinish, so the dialog does not
                // linger if one path is skipped.
                progressDialog.dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.dismiss();
            }

            @Override
            public void onStart() {
                // Shows the wait dialog for the token exchange; checkBindStatus starts only after
                // this callback parses the token.
                progressDialog.setMessage("请稍候...");
                progressDialog.show();
            }
        });
    }

    /**
     * ec 200 means the WeChat id already has an account: same as the local account opens
     * BindAccountActivity at once, a different one asks first. ec 400 means not yet bound and
     * opens the bind screen; ec 301 shows the server message; other codes show nothing.
     */
    public void checkBindStatus() {
        String getWxAccountUrl = AppConstants.wchatGetAccountUrl + "&unionid=" + wxLogin.getUnionid()
                + "&openid=" + wxLogin.getOpenid();

        HttpRequest.get(this, getWxAccountUrl, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String str) {
                try {
                    JSONObject json = new JSONObject(str);
                    String em = json.getString("em");
                    int ec = json.getInt("ec");

                    if (ec == 200) {
                        JSONObject data = json.getJSONObject("data");
                        String account = data.getString("account");

                        // Compares the server's bound account with the locally stored person's
                        // account to decide whether to ask before rebinding.
                        if (account.equals(personDBManager.getPerson().getU_account())) {
                            Intent intent = new Intent(getApplicationContext(), BindAccountActivity.class);
                            intent.putExtra("title", "绑定微信");
                            intent.putExtra("unionid", wxLogin.getUnionid());
                            intent.putExtra("openid", wxLogin.getOpenid());
                            // REQUEST_BIND brings the result back to onActivityResult, which
                            // reloads and updates the nickname on RESULT_OK.
                            startActivityForResult(intent, REQUEST_BIND);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("微信已绑定账号，与当前登录账号不同，是否继续绑定");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getApplicationContext(), BindAccountActivity.class);
                                    intent.putExtra("title", "绑定微信");
                                    intent.putExtra("unionid", wxLogin.getUnionid());
                                    intent.putExtra("openid", wxLogin.getOpenid());
                                    startActivityForResult(intent, REQUEST_BIND);
                                    dialog.dismiss();
                                }
                            });

                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            // Cancel only closes the dialog; no bind screen opens and the list is
                            // not reloaded.
                            builder.create().show();
                        }
                    } else if (ec == 400) {//用户未绑定
                        Intent intent = new Intent(getApplicationContext(), BindAccountActivity.class);
                        intent.putExtra("title", "绑定微信");
                        intent.putExtra("unionid", wxLogin.getUnionid());
                        intent.putExtra("openid", wxLogin.getOpenid());
                        startActivityForResult(intent, REQUEST_BIND);
                    } else if (ec == 301) {
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
