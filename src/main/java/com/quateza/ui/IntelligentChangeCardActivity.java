/*
 * Lets the user view and edit the settings of one card's smart-use plan, and close that plan.
 * onCreate reads the session and the card passed in the Intent, then starts two independent GET
 * requests. One fills the form and seeds timeId and billDay; the other fills timeList with the
 * use-time options. The time and bill-day list dialogs overwrite timeId and billDay, which
 * submitCard checks and sends along with the typed amount and phone. After a confirmation,
 * closePlan calls the close endpoint, broadcasts on success and finishes with RESULT_OK.
 */
package com.quateza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.adapter.StringListAdapter;
import com.quateza.bean.IntelligentCard;
import com.quateza.bean.TimeBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentChangeCardActivity extends BaseWhiteActivity implements
		View.OnClickListener {

	private ImageView backIcon;
	private TextView titleView;
	private TextView nameView;
	private TextView idNumView;
	private TextView bankNumView;
	private TextView bankTimeView;
	private TextView bankDateView;
	private EditText phoneInput;
	private EditText moneyInput;
	private LinearLayout bankTimeLayout;
	private LinearLayout bankDateLayout;
	private Button confirmButton;
	private TextView closePlanView;

	/**
	 * Read from the "intelligentCard" Intent extra in onCreate; only its id is used, appended as
	 * the id parameter of the info, edit and close requests.
	 */
	private IntelligentCard intelligentCard;

	/**
	 * Read from preferences under "session" and concatenated directly after each endpoint
	 * constant, ahead of the other query parameters.
	 */
	private String session = "";
	/**
	 * Filled only by loadTimeOptions; the time dialog lists entries in this order, so a clicked
	 * row position indexes this list directly.
	 */
	private List<TimeBean> timeList = new ArrayList<TimeBean>();
	/**
	 * Holds 28 labels built in initViews; the entry at index i stands for day i + 1 of the month.
	 */
	private List<String> dayList = new ArrayList<String>();
	/**
	 * An empty value means no time is chosen and submitCard refuses to send; it is set from
	 * useTimeId by loadCardInfo or from the picked option's id.
	 */
	private String timeId = "";
	/**
	 * Zero means no bill day is chosen and blocks submitCard; the day dialog sets 1 to 28, while
	 * loadCardInfo stores whatever the server returns.
	 */
	private int billDay = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intelligentchangecard);

		session = PrefUtils.getString(this, "session");
		intelligentCard = (IntelligentCard) getIntent()
				.getSerializableExtra("intelligentCard");
		initViews();

		// Both requests are asynchronous and may finish in either order; neither reads state the
		// other writes, except that only loadCardInfo touches timeId.
		loadCardInfo();
		loadTimeOptions();
	}

	private void initViews() {
		backIcon = (ImageView) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		closePlanView = (TextView) findViewById(R.id.top_right);

		titleView.setText("修改卡信息");

		backIcon.setOnClickListener(this);

		nameView = (TextView) findViewById(R.id.tv_name);
		idNumView = (TextView) findViewById(R.id.tv_idNum);
		bankNumView = (TextView) findViewById(R.id.tv_bankNum);
		bankTimeView = (TextView) findViewById(R.id.tv_bankTime);
		bankDateView = (TextView) findViewById(R.id.tv_bankDate);
		phoneInput = (EditText) findViewById(R.id.et_bankPhone);
		moneyInput = (EditText) findViewById(R.id.et_bankMoney);
		bankTimeLayout = (LinearLayout) findViewById(R.id.ll_bankTime);
		bankDateLayout = (LinearLayout) findViewById(R.id.ll_bankDate);
		confirmButton = (Button) findViewById(R.id.btn_confirm);

		bankTimeLayout.setOnClickListener(this);
		bankDateLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		closePlanView.setOnClickListener(this);
		closePlanView.setText("关闭计划");
		
		// Runs for i = 1 through 28, stopping at a day that every month has; the label for i = 1
		// sits at position 0, which showDayDialog turns back into billDay 1.
		for(int i = 1;i<29;i++){
			dayList.add("每月" + i + "号");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		// closePlan runs only if the user accepts the confirmation dialog; cancelling leaves the
		// plan untouched.
		case R.id.top_right:
			CommonUtils.showConfirmDialog(this, "关闭计划",
					"关闭计划后，将清空当前的智能用卡任务分析，是否确定执行？", new Runnable() {
						@Override
						public void run() {
							closePlan();
						}
					});
			break;
		case R.id.ll_bankTime:
			showTimeDialog();
			break;
		case R.id.ll_bankDate:
			showDayDialog();
			break;
		// Submission also goes through a confirmation, and the field checks in submitCard happen
		// only after the user accepts it.
		case R.id.btn_confirm:
			CommonUtils.showConfirmDialog(this, "提示", "确认提交信息?", new Runnable() {
				@Override
				public void run() {
					submitCard();
				}
			});
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hides the soft keyboard for the focused view before finishing; returning true consumes
		// the key so the default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null)
				in.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showTimeDialog() {
		// If the options have not arrived yet or their request failed, a tap only re-requests them
		// and shows nothing; the user must tap again once the list is filled.
		if (timeList.size() == 0) {
			loadTimeOptions();
			return;
		}

		// Labels are collected in timeList order so a click position maps straight back to its
		// TimeBean.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < timeList.size(); i++) {
			list.add(timeList.get(i).getTime());
		}
		final AlertDialog dialog = new AlertDialog.Builder(
				this).create();
		View rankingView = View.inflate(this, R.layout.dialog_listview, null);
		ListView listView = (ListView) rankingView
				.findViewById(R.id.lv_listview);
		StringListAdapter mAdapter = new StringListAdapter(list,
				getApplicationContext(), 5);
		listView.setAdapter(mAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The option's id goes into timeId for submission, while its label is only shown.
				timeId = timeList.get(position).getId();
				bankTimeView.setText(timeList.get(position).getTime());
				dialog.dismiss();
			}
		});

		dialog.setView(rankingView);
		dialog.show();
	}

	private void showDayDialog() {

		// The dialog gets a fresh list copied from dayList rather than dayList itself.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < dayList.size(); i++) {
			list.add(dayList.get(i));
		}
		final AlertDialog dialog = new AlertDialog.Builder(
				this).create();
		View rankingView = View.inflate(this, R.layout.dialog_listview, null);
		ListView listView = (ListView) rankingView
				.findViewById(R.id.lv_listview);
		StringListAdapter mAdapter = new StringListAdapter(list,
				getApplicationContext(), 5);
		listView.setAdapter(mAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the zero-based row to a day: row 0 ("每月1号") gives 1, and row 27 gives
				// 28.
				billDay = position + 1;
				bankDateView.setText(dayList.get(position));
				dialog.dismiss();
			}
		});

		dialog.setView(rankingView);
		dialog.show();
	}

	// 加载卡信息
	public void loadCardInfo() {
		// The request URL is the endpoint constant, then the session, then &id= and the card's id.
		String url = AppConstants.scQueryCardInfoUrl + session + "&id="
				+ intelligentCard.getId();
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {
			@Override
			protected void onSuccess(Object t) {
				handleSuccess((String) t);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}

			protected void handleSuccess(String t) {
				try {
					JSONObject json = new JSONObject(t);
					int ec = json.getInt("ec");
					// Only ec 200 changes anything. All fields are read before any view is set, so
					// a missing key throws before the UI changes, although timeId and billDay may
					// already be overwritten by then.
					if (ec == 200) {
						JSONObject data = json.getJSONObject("data");
						String cardNum = data.getString("cardNum");
						String name = data.getString("name");
						String idNum = data.getString("idNum");
						String amount = data.getString("amount");
						String userTime = data.getString("userTime");
						timeId = data.getString("useTimeId");
						billDay = data.getInt("billDay");
						int status = data.getInt("status");
						String phone = data.getString("phone");
						
						nameView.setText(name);
						idNumView.setText(idNum);
						bankNumView.setText(cardNum);
						phoneInput.setText(phone);
						moneyInput.setText(amount);
						bankTimeView.setText(userTime);
						// Uses the same label format as dayList, so the display matches what the
						// day dialog would show.
						bankDateView.setText("每月" + billDay + "号");
						
						// The close-plan link is shown only for status 1 and hidden for any other
						// value.
						if(status == 1){
							closePlanView.setVisibility(View.VISIBLE);
						}else{
							closePlanView.setVisibility(View.GONE);
						}
 					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 加载时间选项
	public void loadTimeOptions() {
		String url = AppConstants.scCardUseTimeConfigUrl + session;
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {
			@Override
			protected void onSuccess(Object t) {
				handleSuccess((String) t);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}

			protected void handleSuccess(String t) {
				try {
					JSONObject json = new JSONObject(t);
					int ec = json.getInt("ec");
					if (ec == 200) {
						// The list is cleared only after a successful response, so a failed reload
						// keeps earlier options, and a successful one does not duplicate them.
						timeList.clear();
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							// Each array element is turned back into JSON text and parsed into a
							// TimeBean by Gson.
							Gson gson = new Gson();
							TimeBean bean = gson.fromJson(array.get(i)
									.toString(), TimeBean.class);
							timeList.add(bean);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 提交卡信息
	private void submitCard() {
		String money = moneyInput.getText().toString();
		// Only a completely empty field is rejected here. Any other text is URL-encoded and
		// appended to the request URL.
		if (money.equals("")) {
			ToastUtils.showToast(getApplicationContext(),
					R.string.intelligent_sredsz);
			return;
		}

		String phone = phoneInput.getText().toString();
		if (phone.equals("")) {
			ToastUtils.showToast(getApplicationContext(),
					R.string.addcard_qyhkylsjh);
			return;
		}

		// An empty timeId means neither loadCardInfo nor the time dialog has supplied a time.
		if (timeId.equals("")) {
			ToastUtils.showToast(getApplicationContext(),
					R.string.intelligent_sryksj);
			return;
		}
		
		// Zero is the field's initial value, so this catches a bill day that was never loaded or
		// picked.
		if (billDay == 0) {
			ToastUtils.showToast(getApplicationContext(),
					R.string.intelligent_srkzdr);
			return;
		}

		// Money and phone are URL-encoded, so an amount of "1 000" is sent as "1%20000". timeId
		// and billDay are appended as they are.
		String url = AppConstants.scEditCardInfoUrl + session + "&id="
				+ intelligentCard.getId() + "&amount=" + Uri.encode(money) + "&useTimeId="
				+ timeId + "&billDay=" + billDay + "&phone=" + Uri.encode(phone);
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {
			@Override
			protected void onSuccess(Object t) {
				handleSuccess((String) t);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}

			protected void handleSuccess(String t) {
				try {
					JSONObject json = new JSONObject(t);
					int ec = json.getInt("ec");
					String msg = json.getString("em");

					// A success code sets RESULT_OK and finishes; the server's em message is
					// toasted whether or not the code is 200.
					if (ec == 200) {
						setResult(Activity.RESULT_OK);
						finish();
					}

					ToastUtils.showToast(getApplicationContext(), msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Undoes onStart after the request ends: it restores the button's click state and
			// normal background and closes the progress dialog.
			@Override
			public void onFinish() {
				super.onFinish();
				confirmButton.setClickable(true);
				confirmButton.setBackgroundResource(R.drawable.btn_shape);
				CommonUtils.dismissProgressDialog();
			}

			// Disables and greys the confirm button while the request is pending, so it cannot be
			// clicked again until onFinish runs.
			@Override
			public void onStart() {
				super.onStart();
				confirmButton.setClickable(false);
				confirmButton.setBackgroundResource(R.drawable.btn_shape_se);
				CommonUtils.showProgressDialog("请稍候...",
						IntelligentChangeCardActivity.this);
			}
		});
	}

	// 关闭计划
	public void closePlan() {
		String url = AppConstants.scClosePlanUrl + session + "&id="
				+ intelligentCard.getId();
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {
			@Override
			protected void onSuccess(Object t) {
				handleSuccess((String) t);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}

			protected void handleSuccess(String t) {
				try {
					JSONObject json = new JSONObject(t);
					int ec = json.getInt("ec");
					String msg = json.getString("em");

					// On success the link is hidden, a broadcast is sent with the literal action
					// string "Intent.ACTION_PAYSUCESS", and the activity finishes with RESULT_OK.
					if (ec == 200) {
						closePlanView.setVisibility(View.GONE);
						
						Intent mIntent = new Intent("Intent.ACTION_PAYSUCESS");
						sendBroadcast(mIntent);
						
						setResult(Activity.RESULT_OK);
						finish();
					}

					ToastUtils.showToast(getApplicationContext(), msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Makes the close-plan link clickable again after the request ends, whether it
			// succeeded or failed, and closes the progress dialog.
			@Override
			public void onFinish() {
				super.onFinish();
				closePlanView.setClickable(true);
				CommonUtils.dismissProgressDialog();
			}

			// Makes the link unclickable while the close request is pending.
			@Override
			public void onStart() {
				super.onStart();
				closePlanView.setClickable(false);
				CommonUtils.showProgressDialog("请稍候...",
						IntelligentChangeCardActivity.this);
			}
		});
	}

}
