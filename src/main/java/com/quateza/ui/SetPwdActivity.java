/*
 * Shows one of two password forms, chosen by the "code" intent extra, and posts the entries to the
 * server with the stored session appended to the URL. onCreate reads the session and mode before
 * initViews, which toggles the two layouts by mode, and onClick sends the shared button to
 * changePassword when mode is 1 and to setPassword otherwise. Each request makes the button
 * unclickable in onStart and clickable again in onFinish, blocking repeat taps while it runs. On
 * ec 200, setting stores the returned person and new session, while changing clears prefs, blanks
 * the stored person and broadcasts a logout action. Both paths then return RESULT_OK so the caller
 * can react.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdActivity extends BaseWhiteActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private LinearLayout setPwdLayout, changePwdLayout;
    private ClearEditText oldPasswordEdit, newPasswordEdit;
    private ClearEditText passwordEdit, confirmPasswordEdit;
    private Button changeButton;

    /**
     * Read once in onCreate and appended raw to both request URLs, so a session refreshed
     * elsewhere while this screen is open is not picked up.
     */
    private String session;
    private PersonDBManager personDBManager = null;
    /**
     * 1 selects the change form; any other value, including 0 when the extra is absent, selects
     * the set form.
     */
    private int mode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);

        personDBManager = CommonUtils.getPersonDBManager(this);
        session = PrefUtils.getString(this, "session");

        // Must be read before initViews, because initViews picks the visible layout and title from
        // it.
        mode = getIntent().getIntExtra("code", 0);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        setPwdLayout = (LinearLayout) findViewById(R.id.ll_setPwd);
        changePwdLayout = (LinearLayout) findViewById(R.id.ll_changePwd);

        passwordEdit = (ClearEditText) findViewById(R.id.et_password);
        confirmPasswordEdit = (ClearEditText) findViewById(R.id.et_doublePassword);

        oldPasswordEdit = (ClearEditText) findViewById(R.id.et_oldPassword);
        newPasswordEdit = (ClearEditText) findViewById(R.id.et_newPassword);

        changeButton = (Button) findViewById(R.id.btn_change);

        backButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);

        // Only one layout is visible at a time, so only its two edit fields ever hold input for
        // the current mode.
        if (mode == 1) {
            titleView.setText("修改密码");
            setPwdLayout.setVisibility(View.GONE);
            changePwdLayout.setVisibility(View.VISIBLE);
        } else {
            titleView.setText("设置密码");
            setPwdLayout.setVisibility(View.VISIBLE);
            changePwdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;

            case R.id.btn_change:
                // The same button serves both forms; mode decides which request runs.
                if (mode == 1) {
                    changePassword();
                } else {
                    setPassword();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Checks are ordered: empty password, then empty confirmation, then mismatch, and the first
     * failing check shows its toast and stops before any request. Example: "abc" and "abd" pass
     * both empty checks and stop at the mismatch.
     */
    public void setPassword() {
        String h_password = passwordEdit.getText().toString();

        if (h_password.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入密码");
            return;
        }

        String re_password = confirmPasswordEdit.getText().toString();
        if (re_password.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请再次输入密码");
            return;
        }

        if (!h_password.equals(re_password)) {
            ToastUtils.showToast(getApplicationContext(), "输入密码不一致");
            return;
        }

        // The session is concatenated directly onto the URL, so the constant is expected to end
        // where a session value belongs.
        String requrl = AppConstants.userPerfectPasswordUrl + session;
        RequestParams params = new RequestParams();
        params.addFormDataPart("newPassword", h_password);
        params.addFormDataPart("confirmPassword", re_password);

        HttpRequest.post(requrl, params, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            // Any response missing "ec" or "em" throws JSONException and lands in the
            // parse-failure toast; on ec 200 the "data" object must also hold "plum_session_api".
            protected void handleResponse(String str) {
                try {
                    JSONObject json = new JSONObject(str);
                    int ec = json.getInt("ec");
                    String em = json.getString("em");

                    if (ec == 200) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (getCurrentFocus() != null) {
                            //关闭软键盘
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        JSONObject jobj = json.getJSONObject("data");
                        Gson gson = new Gson();
                        // The whole data object becomes the locally stored person, replacing the
                        // previous record.
                        PersonBean userDO = gson.fromJson(jobj.toString(), PersonBean.class);
                        // The server issues a new session here, and it overwrites the stored one
                        // so later requests use it.
                        String newSession = jobj.getString("plum_session_api");

                        personDBManager.savePerson(userDO);
                        PrefUtils.putString(SetPwdActivity.this, "session", newSession);

                        // RESULT_OK lets SettingActivity close as well.
                        setResult(RESULT_OK);
                        SetPwdActivity.this.finish();
                    }

                    // Runs for every ec, so the server message is shown both on success (after
                    // finish was requested) and on failure.
                    ToastUtils.showToast(getApplicationContext(), em);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getApplicationContext(), "数据解析失败");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Blocks repeat taps while the request is in flight; onFinish restores it.
                changeButton.setClickable(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                changeButton.setClickable(true);
            }
        });
    }

    /**
     * Unlike setPassword, there is no confirmation field; only the two non-empty checks run before
     * posting.
     */
    public void changePassword() {
        String oldPassword = oldPasswordEdit.getText().toString();
        if (oldPassword.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入原始密码");
            return;
        }

        String newPassword = newPasswordEdit.getText().toString();
        if (newPassword.equals("")) {
            ToastUtils.showToast(getApplicationContext(), "请输入新密码");
            return;
        }

        // Same session-suffix pattern as setPassword, against the change-password endpoint.
        String requrl = AppConstants.userChangePasswordUrl + session;
        RequestParams params = new RequestParams();
        params.addFormDataPart("oldPassword", oldPassword);
        params.addFormDataPart("password", newPassword);

        HttpRequest.post(requrl, params, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String str) {
                try {
                    JSONObject json = new JSONObject(str);
                    int ec = json.getInt("ec");
                    String em = json.getString("em");

                    if (ec == 200) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (getCurrentFocus() != null) {
                            //关闭软键盘
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        //清除本地数据
                        PrefUtils.clear(getApplicationContext());
                        // Stores an empty PersonBean in place of the logged-in user, so local
                        // reads no longer see the old account.
                        personDBManager.savePerson(new PersonBean());

                        //发送广播给至未登录
                        Intent intent = new Intent("Intent.ACTION_NOLOGIN");
                        // The action is the literal string "Intent.ACTION_NOLOGIN", not a platform
                        // constant, so receivers must register for that exact text.
                        SetPwdActivity.this.sendBroadcast(intent);

                        //关闭页面
                        setResult(RESULT_OK);
                        // RESULT_OK makes SettingActivity finish too, since it treats this result
                        // as the end of the settings flow.
                        SetPwdActivity.this.finish();

                        // Two toasts follow on success: this fixed prompt and then the server
                        // message below.
                        ToastUtils.showToast(getApplicationContext(), "请重新登录！");
                    }

                    ToastUtils.showToast(getApplicationContext(), em);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getApplicationContext(), "数据解析失败");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();

                changeButton.setClickable(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                changeButton.setClickable(true);
            }
        });
    }
}
