/*
 * Changes the account's phone number in two steps. requestCode validates the phone and password,
 * derives a token and asks the server to send a code; the reply's timestamp and signature are
 * stored in fields. submitChange then sends them together with the phone and the typed code. A
 * 120-second CodeCountDownTimer locks the resend button after a successful request, and
 * PhoneTextWatcher regroups the phone digits as 3-4-4 with spaces.
 */
package com.quateza.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAccountActivity extends BaseWhiteActivity implements View.OnClickListener {

	private ImageView back;
	private TextView top_title;
	private ClearEditText phoneInput, pwdInput;
	private EditText codeInput;
	private Button change;
	private String session;

	/**
	 * 验证码倒计时的对象
	 */
	private CodeCountDownTimer countDownTimer = new CodeCountDownTimer(120000, 1000);
	private TextView getCodeBtn;
	/**
	 * Filled by a successful code request and sent unchanged by submitChange.
	 */
	private String setpwdtimestamp = "";
	private String setpwdsignature = "";

	private LinearLayout ll_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeaccount);
		session = PrefUtils.getString(this, "session");
		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from updating getCodeBtn after the activity is gone.
		countDownTimer.cancel();
		super.onDestroy();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.top_back);
		top_title = (TextView) findViewById(R.id.top_title);
		phoneInput = (ClearEditText) findViewById(R.id.et_account);
		pwdInput = (ClearEditText) findViewById(R.id.et_password);
		codeInput = (EditText) findViewById(R.id.et_code);
		getCodeBtn = (TextView) findViewById(R.id.tv_getCode);
		change = (Button) findViewById(R.id.btn_change);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);

		String title = getIntent().getStringExtra("title");
		top_title.setText(title);

		back.setOnClickListener(this);
		getCodeBtn.setOnClickListener(this);
		change.setOnClickListener(this);
		phoneInput.addTextChangedListener(new PhoneTextWatcher());

		ll_phone.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_change:
			submitChange();
			break;
		case R.id.top_back:
			finish();
			break;
		case R.id.tv_getCode:
			requestCode();
			break;
		}
	}

	/**
	 * Reformats the field by stripping spaces and reinserting them, so "13812345678" becomes "138
	 * 1234 5678".
	 */
	class PhoneTextWatcher implements TextWatcher {
		boolean formatPending = false;
		int previousLength = 0;
		int currentLength = 0;
		int cursorPos = 0;
		private char[] digitChars;
		private StringBuffer digits = new StringBuffer();
		int spaceCount = 0;


		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Records the old length and space count and empties the buffer before the new text
			// arrives.
			previousLength = s.length();
			if (digits.length() > 0) {
				digits.delete(0, digits.length());
			}
			spaceCount = 0;
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == ' ') {
					spaceCount++;
				}
			}
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			currentLength = s.length();
			digits.append(s.toString());
			// The flag is set only for a length change of 3 or more characters while not already
			// pending. The nested onTextChanged caused by setText in afterTextChanged therefore
			// finds it true and clears it, which stops the formatting from re-running recursively.
			if ((currentLength != previousLength) && (currentLength >= 3) && !formatPending) {
				formatPending = true;
			} else {
				formatPending = false;
			}
		}

		public void afterTextChanged(Editable s) {
			if (formatPending) {
				cursorPos = phoneInput.getSelectionEnd();
				int i = 0;
				while (i < digits.length()) {
					if (digits.charAt(i) == ' ') {
						digits.deleteCharAt(i);
					} else {
						i++;
					}
				}
				int spaceCounts = 0;
				for (i = 0; i < digits.length(); i++) {
					// Each insert shifts later characters, so positions 3, 8 and 13 mark the gaps
					// after 3 digits and then every 4. For 11 digits the loop inserts at 3 and 8,
					// and then stops at length 13.
					if (i == 3 || i == 8 || i == 13 || i == 18) {
						digits.insert(i, ' ');
						spaceCounts++;
					}
				}
				// Moves the cursor past newly added spaces; typing the 4th digit of "1381" turns 0
				// spaces into 1 and moves the cursor from 4 to 5.
				if (spaceCounts > spaceCount) {
					cursorPos = cursorPos + (spaceCounts - spaceCount);
				}

				digitChars = new char[digits.length()];
				digits.getChars(0, digits.length(), digitChars, 0);
				
				String string = digits.toString();
				// Clamped so that Selection.setSelection gets a position inside the new text.
				if (cursorPos > string.length()){
					cursorPos = string.length();
				}else if (cursorPos < 0){
					cursorPos = 0;
				}
				phoneInput.setText(string);
				Selection.setSelection(phoneInput.getText(), cursorPos);
				formatPending = false;
			}
		}
	}

	public void submitChange() {

		// Spaces added by the watcher are removed before sending; only emptiness is checked here,
		// and the mobile format is checked in requestCode.
		String account = phoneInput.getText().toString().replaceAll(" ", "").trim();
		if (account.equals("")) {
			ToastUtils.showToast(getApplicationContext(), "请输入修改的手机号");
			return;
		}

		String code = codeInput.getText().toString();
		if (code.equals("")) {
			ToastUtils.showToast(getApplicationContext(), "请输入验证码");
			return;
		}
		String url = AppConstants.memberDoChangeAccountUrl + session + "&signature=" + setpwdsignature + "&timestamp=" + setpwdtimestamp + "&phone=" + account + "&code=" + Uri.encode(code);
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {
			@Override
			protected void onSuccess(Object s) {
				parseResponse((String) s);
			}

			protected void parseResponse(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int ec = object.getInt("ec");
					String em = object.getString("em");
					// The server message is shown for both success and failure replies.
					ToastUtils.showToast(getApplicationContext(), em);

					if (ec == 200) {
						// On success, person info is refreshed and RESULT_OK is returned to the
						// caller.
						PageNavigator.refreshPersonInfo(ChangeAccountActivity.this);
						setResult(RESULT_OK);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showToast(getApplicationContext(), "请求失败，请稍后重试");
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);

			}

			/**
			 * 请求开始时进行
			 */
			@Override
			public void onStart() {
				super.onStart();
				// The button stays disabled with a progress dialog until onFinish, which blocks
				// duplicate submits.
				change.setClickable(false);
				change.setBackgroundResource(R.drawable.btn_shape_se);
				CommonUtils.showProgressDialog("请稍候...", ChangeAccountActivity.this);
			}

			/**
			 * 请求结束时进行
			 */
			@Override
			public void onFinish() {
				super.onFinish();
				change.setClickable(true);
				change.setBackgroundResource(R.drawable.btn_shape);
				CommonUtils.dismissProgressDialog();
			}
		});

	}

	/**
	 * 验证码倒计时
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeBtn.setText("获取验证码");
			getCodeBtn.setClickable(true);
			getCodeBtn.setTextColor(getResources().getColor(R.color.maincolor));
			getCodeBtn.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division shows whole seconds; 119500 ms displays as "119s后重发".
			getCodeBtn.setText(millisUntilFinished / 1000 + "s后重发");
			getCodeBtn.setClickable(false);
			getCodeBtn.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
			getCodeBtn.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
		}
	}

	/**
	 * Checks run in order: phone not empty, phone passes isValidMobile, password not empty; the
	 * first failure shows a toast and returns.
	 */
	private void requestCode() {
		String account = phoneInput.getText().toString().replaceAll(" ", "").trim();
		if (account.equals("")) {
			ToastUtils.showToast(getApplicationContext(), R.string.noAccount);
			return;
		}
		if (!CommonUtils.isValidMobile(account)) {
			ToastUtils.showToast(getApplicationContext(), R.string.Accountype);
			return;
		}
		String pwd = pwdInput.getText().toString();
		if (pwd.equals("")) {
			ToastUtils.showToast(getApplicationContext(), R.string.nopwd);
			return;
		}

		// 请求令牌: 两次 MD5 后截取并转大写
		String token = Md5Utils.md5Lower(Md5Utils.md5Lower(account) + "YOUR_API_SALT");
		token = token.substring(1, 5) + token.substring(token.length() - 6, token.length() - 2);
		token = token.toUpperCase();
		String url = AppConstants.memberChangeAccountSendCodeUrl + session + "&phone=" + account + "&psw=" + Uri.encode(pwd) + "&token=" + token;
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object s) {
				parseResponse((String) s);
			}

			protected void parseResponse(String result) {
				try {
					JSONObject object = new JSONObject(result);
					String em = object.getString("em");
					int ec = object.getInt("ec");
					// Only a 200 reply stores the signature pair and starts the countdown; other
					// replies and parse errors re-enable the button at once.
					if (ec == 200) {
						JSONObject obj = object.getJSONObject("data");
						setpwdtimestamp = obj.getString("timestamp");
						setpwdsignature = obj.getString("signature");
						countDownTimer.start();
					} else {
						getCodeBtn.setClickable(true);
						getCodeBtn.setTextColor(getResources().getColor(R.color.maincolor));
						getCodeBtn.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
					}

					ToastUtils.showToast(getApplicationContext(), em);
				} catch (JSONException e) {
					e.printStackTrace();
					getCodeBtn.setClickable(true);
					getCodeBtn.setTextColor(getResources().getColor(R.color.maincolor));
					getCodeBtn.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);

				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				// A network failure restores the button so the user can retry.
				getCodeBtn.setClickable(true);
				getCodeBtn.setTextColor(getResources().getColor(R.color.maincolor));
				getCodeBtn.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
				ToastUtils.showToast(getApplicationContext(), "请检查网络");
			}

			/**
			 * 请求开始时进行
			 */
			@Override
			public void onStart() {
				super.onStart();
				// Disabled as soon as the request starts, to prevent repeated sends before the
				// reply.
				getCodeBtn.setClickable(false);
				getCodeBtn.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
				getCodeBtn.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
			}

		});

	}

}
