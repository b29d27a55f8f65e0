/*
 * Lets a user request an SMS login code for a mobile number. As the number is typed it is grouped
 * with spaces. On request, the number is checked and sent with a hash-derived token to the
 * send-code endpoint. On success it opens LoginCodeActivity with the returned timestamp and
 * signature. Results from that screen or from registration come back through onActivityResult,
 * which passes RESULT_OK on to this activity's caller and closes it. The other links close the
 * screen or open registration or password reset.
 */
package com.quateza.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.bumptech.glide.Glide;
import com.quateza.jiujiu.R;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByCodeActivity extends BaseWhiteActivity implements View.OnClickListener{
    private ImageView logoView,backButton;
    private TextView pwdLoginLink,registerLink,forgotPwdLink;
    private ClearEditText phoneInput;
    private Button getCodeButton;
    /**
     * account holds the number passed in the starting intent. timestamp and signature hold the
     * last values returned by the send-code request and are forwarded to the code-entry screen.
     */
    private String account, timestamp, signature;
    /**
     * Request code for LoginCodeActivity; a RESULT_OK for it means the code login finished.
     */
    public static final int REQUEST_LOGIN_CODE = 18;
    private final int REQUEST_REGISTER = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_code);
        DensityUtils.setStatusBarColor(this, getResources().getColor(android.R.color.white));
        phoneInput = (ClearEditText) findViewById(R.id.et_account);
        pwdLoginLink = (TextView) findViewById(R.id.tv_to_pwd);
        registerLink = (TextView) findViewById(R.id.tv_register);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);
        logoView = (ImageView) findViewById(R.id.iv_logo);
        backButton = (ImageView)findViewById(R.id.top_back);
        forgotPwdLink = (TextView) findViewById(R.id.tv_topwd);
        // The watcher is attached before the account extra is written into the field, so a
        // prefilled number of three or more characters gets the same space grouping as typed
        // input.
        phoneInput.addTextChangedListener(new PhoneTextWatcher());
        // The logo URL comes from preferences; when none is stored, the layout's own image stays.
        String logoUrl = PrefUtils.getString(getApplicationContext(), "logo");
        if(!TextUtils.isEmpty(logoUrl)) {
            Glide.with(this).load(logoUrl).into(logoView);
        }
        account = getIntent().getStringExtra("account");
        if(!TextUtils.isEmpty(account)) {
            phoneInput.setText(account);
        }
        pwdLoginLink.setOnClickListener(this);
        registerLink.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forgotPwdLink.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_to_pwd:
                // Closes this screen without setting a result, returning to whatever started it.
                finish();
                break;
            case R.id.tv_register:
                Intent intent = new Intent(this, RegisterNewActivity.class);
                startActivityForResult(intent, REQUEST_REGISTER);
                break;
            case R.id.btn_get_code:
                // Spaces added by PhoneTextWatcher are stripped, so "138 1234 5678" is checked as
                // "13812345678".
                String account = phoneInput.getText().toString().replaceAll(" ", "").trim();
                if(account.equals("")) {
                    ToastUtils.showToast(getApplicationContext(), R.string.noAccount);
                    return;
                }
                boolean isMobile = CommonUtils.isValidMobile(account);
                if (!isMobile) {
                    ToastUtils.showToast(getApplicationContext(), R.string.Accountype);
                    return;
                }
                requestLoginCode();
                break;
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_topwd:
                Intent forgotPwdIntent = new Intent(this, ResetpwdActivity.class);
                startActivity(forgotPwdIntent);
                break;
        }
    }

    /**
     * Reads and checks the field again on its own, derives a token from the number, and sends a
     * GET; the reply is handled in the callback below.
     */
    private void requestLoginCode() {
        final String account = phoneInput.getText().toString().replaceAll(" ", "").trim();
        if(account.equals("")) {
            ToastUtils.showToast(getApplicationContext(), R.string.noAccount);
            return;
        }
        boolean isMobile = CommonUtils.isValidMobile(account);
        if (!isMobile) {
            ToastUtils.showToast(getApplicationContext(), R.string.Accountype);
            return;
        }
        // The token is the MD5 of the number's MD5 followed by a fixed suffix. From a 32-character
        // hex digest it keeps indices 1 to 4 and 26 to 29, and those eight characters are then
        // upper-cased.
        String tel = Md5Utils.md5Lower(account);
        String token = Md5Utils.md5Lower(tel + "TOKEN_SALT_PLACEHOLDER");
        token = token.substring(1, 5) + token.substring(token.length() - 6, token.length() - 2);
        token = token.toUpperCase();
        String url = AppConstants.loginSendCodeUrl + "&phone=" + account + "&token=" + token;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object object) {
                handleCodeResponse((String) object);
            }

            protected void handleCodeResponse(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String msg = jsonObject.getString("em");
                    int code = jsonObject.getInt("ec");
                    // Only ec 200 is read for a data object; for any other code, just the server's
                    // em message is shown.
                    if (code == 200) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        // Stored on the activity as well as forwarded, since the code screen sends
                        // both back when verifying.
                        timestamp = dataJson.getString("timestamp");
                        signature = dataJson.getString("signature");
                        Intent intent = new Intent(LoginByCodeActivity.this, LoginCodeActivity.class);
                        intent.putExtra("account", account);
                        intent.putExtra("timestamp", timestamp);
                        intent.putExtra("signature", signature);
                        // Started for a result so that a successful code login can close this
                        // screen too.
                        startActivityForResult(intent, REQUEST_LOGIN_CODE);
                    }
                    // The server message is shown on success and failure alike. A malformed body
                    // only prints the stack trace and shows nothing.
                    ToastUtils.showToast(getApplicationContext(), msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Network or HTTP failures show a fixed network message instead of a server
                // message.
                ToastUtils.showToast(getApplicationContext(), "请检查网络");
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        if (requestCode == REQUEST_LOGIN_CODE && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
    // Formats the phone number input into space-separated groups while typing
    class PhoneTextWatcher implements TextWatcher {

        /**
         * lastLength and currentLength are the text lengths before and after one edit. isModify
         * marks an edit that afterTextChanged must reformat.
         */
        int lastLength = 0;
        int currentLength = 0;
        /**
         * isModify is flipped rather than set because setText in afterTextChanged fires all three
         * callbacks again. The nested onTextChanged turns it back to false, so the nested
         * afterTextChanged does nothing and the reformat does not recurse.
         */
        boolean isModify = false;
        private char[] tempstr;
        /**
         * buffer is rebuilt on each edit: beforeTextChanged clears it, onTextChanged fills it with
         * the new full text, and afterTextChanged reformats it.
         */
        private StringBuffer buffer = new StringBuffer();
        int selectedPos=0;
        /**
         * deleteCount is the number of spaces in the text before the edit; it is compared with the
         * spaces formatting adds to decide how far the cursor moves.
         */
        int deleteCount = 0;

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {
                currentLength = charSequence.length();
                buffer.append(charSequence.toString());
            // Edits that leave the length unchanged, or leave fewer than three characters, skip
            // formatting.
            if (currentLength != lastLength && currentLength >= 3) {
                if (!isModify) {
                    isModify = true;
                } else {
                    isModify = false;
                }
            } else {
                isModify = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs first for each edit: it records the old length, clears buffer and counts the
            // old text's spaces.
            lastLength = charSequence.length();
            if (buffer.length() > 0) {
                buffer.delete(0, buffer.length());
            }
            deleteCount = 0;
            for (int j = 0; j < charSequence.length(); j++) {
                if (charSequence.charAt(j) == ' ') {
                    deleteCount++;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (isModify) {
                this.selectedPos = phoneInput.getSelectionEnd();
                int spaceNum = 0;
                // All spaces are removed first, so the groups are rebuilt from the bare characters
                // wherever the user typed or deleted.
                for (int i = 0; i < buffer.length(); ) {
                    if (buffer.charAt(i) == ' ') {
                        buffer.deleteCharAt(i);
                    } else {
                        i++;
                    }
                }
                // Each insert shifts later characters right, and the loop keeps running over the
                // longer buffer, giving groups of 3, 4, 4, 4. For example, "13812345678" becomes
                // "138 1234 5678" with spaces at 3 and 8. A space only goes in when a character
                // follows it, so "138" stays without one.
                for (int i = 0; i < buffer.length(); i++) {
                    if (i == 3 || i == 8 || i == 13 || i == 18) {
                        buffer.insert(i, ' ');
                        spaceNum++;
                    }
                }
                // The cursor moves right only by the number of spaces newly added. Typing a fourth
                // digit after "138" gives "138 1": spaceNum 1 against deleteCount 0, so the cursor
                // goes from 4 to 5. When spaces are lost, it is not moved left.
                if (spaceNum > deleteCount) {
                    selectedPos += (spaceNum - deleteCount);
                }
                tempstr = new char[buffer.length()];
                buffer.getChars(0, buffer.length(), tempstr, 0);
                String result = buffer.toString();
                // Clamped so that setSelection always gets a position between 0 and the new
                // length.
                if (selectedPos > result.length()) {
                    selectedPos = result.length();
                } else if (selectedPos < 0) {
                    selectedPos = 0;
                }
                // This setText runs the watcher callbacks again; the isModify toggle stops that
                // pass from reformatting.
                phoneInput.setText(result);
                Selection.setSelection(phoneInput.getText(), selectedPos);
                // Cleared here as well so the next user edit starts from false.
                isModify = false;
            }
        }
    }
}
