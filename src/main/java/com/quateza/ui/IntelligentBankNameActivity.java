/*
 * Shows the list of banks the user may choose from, and hands the tapped bank back to the calling
 * screen as the result. onCreate reads the session from preferences and builds the views. It then
 * requests the bank list with that session. The parsed list fills the shared bankList field, which
 * the adapter displays. The search box narrows what the adapter shows by filtering that same list.
 * Tapping a row returns its BankListBean under the extra "bankListBean" with RESULT_OK and closes
 * the screen.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.adapter.BankAdapter;
import com.quateza.bean.BankListBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.BankFilter;
import com.quateza.utils.PrefUtils;
import com.quateza.views.SearchEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentBankNameActivity extends BaseWhiteActivity {

	private ImageView backIcon;
	private TextView titleView;
	private SearchEditText searchEditText;
	private ListView bankListView;
	/**
	 * Full list from the last successful response. It is the source the search filter reads from,
	 * and it is cleared and refilled on each response with ec 200.
	 */
	private ArrayList<BankListBean> bankList = new ArrayList<BankListBean>();
	/**
	 * Appended directly to the bank list URL, so an empty session still sends the request, just
	 * without a token.
	 */
	private String session = "";
	private BankAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intelligentbankname);
		session = PrefUtils.getString(IntelligentBankNameActivity.this,
				"session");
		initViews();
		requestBankList();
	}

	private void initViews() {
		backIcon = (ImageView) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		searchEditText = (SearchEditText) findViewById(R.id.auto_tv);
		bankListView = (ListView) findViewById(R.id.lv_listview);

		titleView.setText("选择银行");
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchEditText
				.setOnTextChangeListener(new SearchEditText.OnTextChangeListener() {

					@Override
					public void onTextChanged(Editable s) {
						// The adapter exists only after the first successful load, so typing
						// before then changes nothing.
						if (adapter == null) {
							return;
						}
						String textStr = s.toString().trim();
						// A blank or whitespace-only query restores the full list, for example
						// after the user deletes the search text.
						if (textStr == null || textStr.length() <= 0) {
							adapter.setBankList(bankList);
						} else {
							List<BankListBean> realBankList = BankFilter.filterBanks(
									s, bankList);
							// When no bank matches, the adapter keeps whatever list it showed
							// before rather than showing an empty list.
							if (realBankList != null && realBankList.size() > 0) {
								adapter.setBankList(realBankList);
							}
						}
					}
				});
		bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position must fall inside the adapter's current, possibly filtered, list.
				// Position 2 with 3 shown banks passes, because 3 <= 3.
				if (position + 1 <= adapter.getBankList().size()) {
					BankListBean bankListBean = (BankListBean) adapter.getBankList().get(
							position);
					Intent data = new Intent();
					data.putExtra("bankListBean", bankListBean);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	/**
	 * 获取可选银行列表
	 */
	public void requestBankList() {
		// The GET URL is the bank list URL followed immediately by the session string.
		HttpRequest.get(IntelligentBankNameActivity.this,
				AppConstants.scAllowBankListUrl + session,
				new BaseHttpRequestCallback() {
					@Override
					protected void onSuccess(Object t) {
						String response = (String) t;
						parseBankList(response);
					}

					protected void parseBankList(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							int ec = obj.getInt("ec");
							// Only ec 200 replaces the list. Any other code, a JSONException or a
							// network failure leaves the previous list and adapter as they were.
							if (ec == 200) {
								bankList.clear();
								JSONArray jsonArray = obj.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									Object object = jsonArray.get(i);
									String json = object.toString();
									BankListBean bankListBean = new Gson()
											.fromJson(json, BankListBean.class);
									bankList.add(bankListBean);
								}

								// The adapter is built once over bankList, and later loads only
								// notify it of changes.
								if (adapter == null) {
									adapter = new BankAdapter(bankList,
											getApplicationContext());
									bankListView.setAdapter(adapter);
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
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key hides the soft keyboard if a view has focus, then closes the screen.
		// Returning true keeps the default back handling from running as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 获取输入法管理器
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 点击返回键时隐藏输入法
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}
}
