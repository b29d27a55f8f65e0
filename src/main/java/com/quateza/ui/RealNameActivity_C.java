/*
 * Collects a user's name, ID number, bank card number, bank and phone for real-name verification
 * and submits them, with stored image references, as one GET request. Field values are mirrored
 * into preferences under the keys "name", "num", "bankNum", "smrz_phone" and "bankId", so they
 * survive leaving the screen and prefill it on return. The bank is resolved in two ways: by
 * querying the server with the card number, at start and while typing, or by picking from a list
 * loaded in onCreate. Both paths write "bankId", which the submit step reads. The loadState field,
 * set by the submit callback, blocks leaving the screen while the request runs, and a response
 * with ec 200 returns RESULT_OK and finishes.
 */
package com.quateza.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.bean.BankListBean;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves the back arrow, the bank name, the confirm button and the agreement
 * link, dispatching on view id.
 */
public class RealNameActivity_C extends BaseWhiteActivity implements View.OnClickListener {

	private ImageView topBack;
	private TextView titleView;
	private Button btnConfirm;
	private EditText nameEdit, cardNumEdit, bankNumEdit, phoneEdit;
	private TextView bankNameView;
	private TextView agreementView;
	private CheckBox agreeCheck;

	/**
	 * Filled only by a successful loadBankList response; the bank name click checks it for
	 * emptiness before showing the picker.
	 */
	private List<BankListBean> bankList = new ArrayList<BankListBean>();
	private PersonDBManager dbManager = null;
	private PersonBean person = null;
	/**
	 * Holds the last bank chosen in the dialog or returned by the card lookup; the submission
	 * itself takes the bank id from preferences.
	 */
	private BankListBean selectedBank = null;

	/**
	 * Appended right after each endpoint constant in every request this screen sends.
	 */
	private String session;
	// 1 while a submit request is running, 2 after it finished
	private int loadState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realname_c);

		// The session and the stored person must be loaded before initViews, which reads person
		// fields to prefill and lock the inputs.
		dbManager = CommonUtils.getPersonDBManager(this);
		session = PrefUtils.getString(this, "session");
		person = dbManager.getPerson();

		initViews();

		// 查询银行
		if (!PrefUtils.getString(this, "bankNum").equals("")
				&& CommonUtils.isValidLuhn(PrefUtils.getString(this, "bankNum"))) {
			// initViews sets the saved card before the text watcher is registered, so that prefill
			// does not trigger a lookup; this call makes up for it. It queries the text now in
			// bankNumEdit, not the preference value.
			queryBankByCard();
		}

		// 加载银行列表
		loadBankList();
	}

	private void initViews() {
		topBack = (ImageView) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(R.string.sm_title);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		nameEdit = (EditText) findViewById(R.id.et_name);
		cardNumEdit = (EditText) findViewById(R.id.et_cardNum);
		bankNumEdit = (EditText) findViewById(R.id.et_bankNum);
		bankNameView = (TextView) findViewById(R.id.tv_bankName);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		agreementView = (TextView) findViewById(R.id.tv_xieyi);
		agreeCheck = (CheckBox) findViewById(R.id.cb_xieyi);

		agreementView.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		topBack.setOnClickListener(this);
		bankNameView.setOnClickListener(this);

		// 非流程赋数据
		if (person.getU_auth_status() == 4) {
			if (!person.getU_real_name().equals("")) {
				nameEdit.setText(person.getU_real_name());
				PrefUtils.putString(this, "name", person.getU_real_name());
			}
			if (!person.getU_bank_card().equals("")) {
				bankNumEdit.setText(person.getU_bank_card());
				PrefUtils.putString(this, "bankNum", person.getU_bank_card());
			}
			if (!person.getU_id_number().equals("")) {
				cardNumEdit.setText(person.getU_id_number());
				PrefUtils.putString(this, "num", person.getU_id_number());
			}
			if (!person.getU_bank_card_phone().equals("")) {
				phoneEdit.setText(person.getU_bank_card_phone());
				PrefUtils.putString(this, "smrz_phone", person.getU_bank_card_phone());
			}
		} else {
			nameEdit.setText(PrefUtils.getString(this, "name"));
			cardNumEdit.setText(PrefUtils.getString(this, "num"));
			bankNumEdit.setText(PrefUtils.getString(this, "bankNum"));
			phoneEdit.setText(PrefUtils.getString(this, "smrz_phone"));
		}

		// 流程数据
		if (person.getU_from_type().equals("2")) {
			if (!person.getU_real_name().equals("")) {
				nameEdit.setEnabled(false);
				nameEdit.setText(person.getU_real_name());
				PrefUtils.putString(this, "name", person.getU_real_name());
			}
			if (!person.getU_id_number().equals("")) {
				cardNumEdit.setEnabled(false);
				cardNumEdit.setText(person.getU_id_number());
				PrefUtils.putString(this, "num", person.getU_id_number());
			}
		}

		// Checking the agreement makes confirm clickable with the normal background, unchecking
		// disables it with the other shape. The listener runs only on changes, so before the first
		// toggle the button keeps its layout state.
		agreeCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							btnConfirm.setClickable(true);
							btnConfirm
									.setBackgroundResource(R.drawable.btn_shape);
						} else {
							btnConfirm.setClickable(false);
							btnConfirm
									.setBackgroundResource(R.drawable.btn_shape_se);
						}
					}
				});

		// 银行卡号监听
		bankNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A lookup is sent on every change where the trimmed text exceeds 5 characters and
				// the text passes the Luhn check, so each edit that leaves a valid number issues
				// its own request.
				if (s.toString().trim().length() > 5) {
					// 调用查询银行卡方法
					if (CommonUtils.isValidLuhn(s.toString())) {
						queryBankByCard();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			// The back arrow does nothing while a submit is running (loadState 1), matching the
			// back key handling in onKeyDown.
			if (loadState != 1) {
				finish();
			}

			break;
		case R.id.tv_bankName:
			// With no banks loaded yet, a tap only starts another load; the user has to tap again
			// after it returns to see the picker.
			if (bankList.size() == 0) {
				loadBankList();
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The names array has the same indexes as bankList, so the dialog's which index picks
			// the matching bank.
			final String[] bankNames = new String[bankList.size()];
			for (int i = 0; i < bankList.size(); i++) {
				bankNames[i] = bankList.get(i).getName();
			}
			builder.setItems(bankNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A pick is refused while the card field is empty, leaving selectedBank and
					// the bankId preference unchanged.
					if (bankNumEdit.getText().toString().equals("")) {
						ToastUtils.showToast(getApplicationContext(), "请先输入银行卡号");
						return;
					}

					selectedBank = bankList.get(which);
					bankNameView.setText(bankNames[which]);
					// This preference is what submitRealName checks; a later card lookup
					// overwrites it with the server's bank.
					PrefUtils.putString(RealNameActivity_C.this, "bankId", bankList
							.get(which).getId());
				}
			});

			builder.create().show();
			break;

		case R.id.btn_confirm:
			// submitRealName is passed as a Runnable to the confirmation dialog helper rather than
			// called here.
			CommonUtils.showConfirmDialog(this, "提示", "确认提交信息?",
					new Runnable() {

						@Override
						public void run() {
							submitRealName();
						}
					});
			break;
		case R.id.tv_xieyi:
			PageNavigator.openArticleWithType(this, "artical-detail", 6);
			break;
		default:
			break;
		}
	}

	// 实名认证
	private void submitRealName() {

		// 姓名
		String name = nameEdit.getText().toString();
		// Fields are checked in the order name, ID, card, bank, phone, and only for emptiness; the
		// first empty one shows its toast and stops the submit.
		if (name.equals("")) {
			ToastUtils.showToast(getApplicationContext(), "请输入姓名");
			return;
		}
		// 身份证id
		String idCard = cardNumEdit.getText().toString();
		if (idCard.equals("")) {
			ToastUtils.showToast(getApplicationContext(), "请输入正确的身份证号");
			return;
		}
		// 银行卡
		String bankCard = bankNumEdit.getText().toString();
		if (bankCard.equals("")) {
			ToastUtils.showToast(getApplicationContext(), "请输入银行卡号");
			return;
		}
		// 银行卡号对应id
		String bankId = PrefUtils.getString(this, "bankId");
		// Read from preferences, so a bank chosen or looked up on an earlier visit still passes
		// this check.
		if (bankId.equals("")) {
			ToastUtils.showToast(getApplicationContext(), "请选择所属银行");
			return;
		}
		// 手机号
		String phone = phoneEdit.getText().toString();
		if (phone.equals("")) {
			ToastUtils.showToast(getApplicationContext(), "请输入手机号");
			return;
		}

		// 身份证正面
		String frontal = PrefUtils.getString(this, "zhengBitmap");
		// 身份证反面
		String opposite = PrefUtils.getString(this, "fanBitmap");
		// 银行卡照片
		String bankCardImg = PrefUtils.getString(this, "bankBitmap");
		// 手持照片
		String handImg = PrefUtils.getString(this, "cardpersonBitmap");

		// 缓存数据
		PrefUtils.putString(this, "name", name);
		// Along with the name just above, the entered values are saved before the request is sent,
		// so they prefill the form next time even if the submit fails.
		PrefUtils.putString(this, "num", idCard);
		PrefUtils.putString(this, "bankNum", bankCard);
		PrefUtils.putString(this, "smrz_phone", phone);

		try {
			// Encoding comes after caching, so preferences keep the plain name while the query
			// string gets the UTF-8 percent-encoded form.
			name = URLEncoder.encode(name, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// All values, including the four image references read from preferences, travel as query
		// parameters of a single GET request.
		HttpRequest.get(this, AppConstants.realAuthSubmitUrl + session
				+ "&name=" + name + "&phone=" + phone + "&idCard=" + idCard
				+ "&bankId=" + bankId + "&bankCard=" + bankCard + "&frontal="
				+ frontal + "&opposite=" + opposite + "&bankCardImg="
				+ bankCardImg + "&handImg=" + handImg,
				new BaseHttpRequestCallback() {

					// 解析json数据
					@Override
					protected void onSuccess(Object data) {
						parseSubmitResult((String) data);
					}

					// 解析提交结果
					protected void parseSubmitResult(String result) {
						try {
							// The server's em message is toasted for any parseable response, but
							// only ec 200 sets RESULT_OK and closes; other codes leave the form
							// open. A missing em or ec throws JSONException, which is only logged.
							JSONObject json = new JSONObject(result);
							String em = json.getString("em");
							ToastUtils.showToast(getApplicationContext(), em);
							int ec = json.getInt("ec");
							if (ec == 200) {
								setResult(RESULT_OK);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						super.onFailure(errorCode, msg);
						ToastUtils.showToast(RealNameActivity_C.this, "请检查网络");
					}

					@Override
					public void onStart() {
						super.onStart();
						// Disabling confirm and setting loadState to 1 block a second submit and
						// block leaving via the back arrow or back key until onFinish.
						btnConfirm.setClickable(false);
						CommonUtils.showProgressDialog("请稍候...",
								RealNameActivity_C.this);

						loadState = 1;
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish re-enables the button and sets loadState to 2, after which back
						// navigation works again.
						btnConfirm.setClickable(true);
						CommonUtils.dismissProgressDialog();

						loadState = 2;
					}

				});
	}

	// 加载银行列表
	public void loadBankList() {
		// Each successful call replaces the contents of bankList with the items it received.
		// Failures are silent; tapping the bank name retries while the list is empty.
		HttpRequest.get(this, AppConstants.authBankListUrl + session
				+ "&type=1", new BaseHttpRequestCallback() {

			// 解析json数据
			@Override
			protected void onSuccess(Object data) {
				parseBankList((String) data);
			}

			// 解析获取到的银行列表json
			protected void parseBankList(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Only ec 200 replaces the list and only ec 400 shows the server message; any
					// other code leaves the list unchanged without feedback.
					int ec = json.getInt("ec");
					if (ec == 200) {
						JSONArray bankArray = json.getJSONArray("data");
						// Cleared only after the data array has been read, so a response without
						// it keeps the previous list.
						bankList.clear();
						for (int i = 0; i < bankArray.length(); i++) {
							String item = bankArray.get(i).toString();
							Gson gson = new Gson();
							BankListBean bankItem = gson.fromJson(item,
									BankListBean.class);
							bankList.add(bankItem);
						}

					} else if (ec == 400) {
						ToastUtils.showToast(getApplicationContext(),
								json.getString("em"));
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

	// 根据银行卡号查询银行，限制输入银行卡号后查询
	public void queryBankByCard() {
		String cardNum = bankNumEdit.getText().toString();

		// Uses the untrimmed text; for example "12345" returns here without sending a request.
		if (cardNum.length() < 6) {
			return;
		}
		HttpRequest.get(this, AppConstants.bankInfoUrl + session
				+ "&type=1&card=" + cardNum, new BaseHttpRequestCallback() {
			// 解析json数据
			@Override
			protected void onSuccess(Object data) {
				parseBankInfo((String) data);
			}

			// 解析结果数据
			protected void parseBankInfo(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int ec = json.getInt("ec");
					// em is read before the branch, so a response lacking it throws and is only
					// logged, even when ec is 200.
					String em = json.getString("em");
					// On ec 200 the server's bank replaces any dialog choice, both in selectedBank
					// and in the bankId preference, and its name is shown; any other code shows
					// em.
					if (ec == 200) {
						JSONObject data = json.getJSONObject("data");
						Gson gson = new Gson();
						selectedBank = gson.fromJson(data.toString(),
								BankListBean.class);

						PrefUtils.putString(RealNameActivity_C.this, "bankId",
								selectedBank.getId());
						bankNameView.setText(selectedBank.getName());
					} else {
						ToastUtils.showToast(getApplicationContext(), em);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key while a submit runs; otherwise the default
			// handling applies.
			if (loadState == 1) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
