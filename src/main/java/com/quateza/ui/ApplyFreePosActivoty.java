/*
 * Runs a screen where the user applies for a POS terminal and pays for it. onCreate reads the
 * session and calls loadData, which fills the user fields, the POS grid and the payment options
 * from the server and preselects the first POS and the first payment option. The user picks a
 * region in AddressActivity (request 686) and types a street address. The pay button runs
 * submitApply, which validates the input and sends one GET request, and the response's pay type id
 * chooses Alipay, WeChat Pay, an in-app web page or an external browser. The Alipay result comes
 * back from a worker thread through payHandler, which finishes the screen on success.
 */
package com.quateza.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quateza.adapter.PosChooseAdapter;
import com.quateza.adapter.StringListAdapter;
import com.quateza.bean.AddressBean;
import com.quateza.bean.PosChooseBean;
import com.quateza.bean.ZhifuTypeBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.MessageUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.ProgressLinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every registered view click goes through the single onClick below, which dispatches on the view
 * id.
 */
public class ApplyFreePosActivoty extends BaseWhiteActivity implements View.OnClickListener {

	private TextView titleText, rightText, payTypeText, moneyText, totalText;
	private EditText nameEdit, phoneEdit, inviteEdit, addressEdit;
	private TextView addressText;
	private LinearLayout addressLayout, applyPosLayout, payTypeLayout;
	private RelativeLayout payButtonLayout;
	private GridView posGridView;
	/**
	 * Filled by loadData in server order; the grid position of each item matches its index here,
	 * which the grid click listener depends on.
	 */
	private List<PosChooseBean> posList = new ArrayList<>();
	/**
	 * Row i of the payment dialog maps to index i of this list, because the dialog's labels are
	 * built from it in the same order.
	 */
	private List<ZhifuTypeBean> payTypeList = new ArrayList<>();
	/**
	 * Stays null until the first successful loadData, which creates it and attaches it to the
	 * grid.
	 */
	private PosChooseAdapter posAdapter = null;
	private ZhifuTypeBean selectedPayType = null;// 选中的支付方式
	/**
	 * The three region beans are set together on a RESULT_OK for request 686; submitApply checks
	 * cityBean and then reads all three names.
	 */
	private AddressBean provinceBean = null;
	private AddressBean cityBean = null;
	private AddressBean countryBean = null;
	/**
	 * Stays null when the server returns no POS models; submitApply then sends an empty pos_type.
	 */
	private PosChooseBean selectedPos = null;// 选中的pos
	private String tempText = "";
	private ProgressLinearLayout progressLayout;
	private ImageView backButton;
	/**
	 * Appended directly after the URL constants in loadData and submitApply.
	 */
	private String session;
	/**
	 * The dial branch in onClick only runs when this is non-empty.
	 */
	private String agentPhone = "";
	/**
	 * Request code whose RESULT_OK makes this screen finish.
	 */
	public static final int REQUEST_CLOSE = 1009;
	/**
	 * Request code for WebviewZhifuActivity; its RESULT_OK is passed on to this screen's caller
	 * before finishing.
	 */
	private final int REQUEST_WEB_PAY = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyfreepos);
		// Read before loadData because the page URL is built from it.
		session = PrefUtils.getString(this, "session");
		initViews();
		loadData();
	}

	private void initViews() {
		progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
		addressLayout = (LinearLayout) findViewById(R.id.ll_address);
		applyPosLayout = (LinearLayout) findViewById(R.id.ll_applypos);
		payTypeLayout = (LinearLayout) findViewById(R.id.ll_payType);
		payButtonLayout = (RelativeLayout) findViewById(R.id.rl_zhifu);
		backButton = (ImageView) findViewById(R.id.top_back);
		totalText = (TextView) findViewById(R.id.tv_total);
		titleText = (TextView) findViewById(R.id.top_title);
		rightText = (TextView) findViewById(R.id.top_right);
		payTypeText = (TextView) findViewById(R.id.tv_payType);
		moneyText = (TextView) findViewById(R.id.tv_money);
		nameEdit = (EditText) findViewById(R.id.et_name);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		inviteEdit = (EditText) findViewById(R.id.et_invite);
		addressText = (TextView) findViewById(R.id.tv_address);
		addressEdit = (EditText) findViewById(R.id.et_address);
		posGridView = (GridView) findViewById(R.id.gv_horizontal);
		backButton.setOnClickListener(this);
		rightText.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		payTypeLayout.setOnClickListener(this);
		payButtonLayout.setOnClickListener(this);
		titleText.setText(getIntent().getStringExtra("title"));
		// The extra defaults to 1, and type 1 hides the application-record link.
		int type = getIntent().getIntExtra("type", 1);
		if (type == 1) {
			rightText.setVisibility(View.GONE);
		} else {
			rightText.setVisibility(View.VISIBLE);
		}
		posGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long l) {
				// Keeps a single selection: the tapped index is checked and every other item is
				// unchecked. Tapping index 2 of 4 items checks item 2, clears items 0, 1 and 3,
				// and makes item 2 selectedPos.
				for (int i = 0; i < posList.size(); i++) {
					PosChooseBean bean = posList.get(i);
					if (i == index) {
						selectedPos = bean;
						bean.setCheck(true);
					} else {
						bean.setCheck(false);
					}
				}
				// Shows the price of the new selection, and the adapter redraws the check marks.
				moneyText.setText("¥ " + selectedPos.getMoney());
				posAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_zhifu:
			submitApply();
			break;
		case R.id.ll_address:// 选择地址
			Intent addressIntent = new Intent(getApplicationContext(),
					AddressActivity.class);
			// 686 is the request code that onActivityResult matches to read the chosen region.
			startActivityForResult(addressIntent, 686);
			break;
		case R.id.ll_payType:// 选择支付类型
			// Labels are taken in list order, so the tapped row index can be used directly on
			// payTypeList.
			List<String> typeList = new ArrayList<>();
			for (int i = 0; i < payTypeList.size(); i++) {
				typeList.add(payTypeList.get(i).getName());
			}
			// Declared final so the row listener can dismiss it after a choice.
			final AlertDialog dialog = new AlertDialog.Builder(this,
					R.style.dialog).create();
			View dialogView = View.inflate(this, R.layout.dialog_listview, null);
			ListView listView = (ListView) dialogView
					.findViewById(R.id.lv_listview);
			listView.setAdapter(new StringListAdapter(typeList,
					getApplicationContext(), 5));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int i, long l) {
					selectedPayType = payTypeList.get(i);
					payTypeText.setText(selectedPayType.getName());
					dialog.dismiss();
				}
			});
			dialog.setView(dialogView);
			dialog.show();
			break;
		case R.id.top_back:
			finish();
			break;
		case R.id.top_right:// 申请记录
			Intent recordIntent = new Intent(getApplicationContext(),
					ApplyPosHistroryActivoty.class);
			recordIntent.putExtra("title", "申请记录");
			startActivity(recordIntent);
			break;
		case R.id.tv_dailishang:// 拨打代理商电话
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			if (!agentPhone.equals("")) {
				Intent dialIntent = new Intent();
				dialIntent.setAction(Intent.ACTION_DIAL);
				dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialIntent.setData(Uri.parse("tel:" + agentPhone));
				startActivity(dialIntent);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 686:// 选择地址后的数据
			if (resultCode == RESULT_OK) {
				provinceBean = (AddressBean) intent.getSerializableExtra("provinceBean");
				cityBean = (AddressBean) intent.getSerializableExtra("cityBean");
				countryBean = (AddressBean) intent.getSerializableExtra("countryBean");
				// The names are shown separated by carriage returns.
				addressText.setText(provinceBean.getSa_name() + "\r"
						+ cityBean.getSa_name() + "\r" + countryBean.getSa_name());
			}
			break;
		case REQUEST_WEB_PAY:
			if (resultCode == RESULT_OK) {
				// Reports success to this screen's caller, then closes it.
				setResult(RESULT_OK);
				finish();
			}
			break;
		case REQUEST_CLOSE:// 关闭页面
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		}
	}

	/**
	 * 提交申请
	 */
	public void submitApply() {
		// Fields are checked in the order name, phone, region, street address and pay type; the
		// first one that fails shows a toast and returns before any request is sent.
		String name = nameEdit.getText().toString();
		String phone = phoneEdit.getText().toString();
		String address = addressEdit.getText().toString();
		if (name.equals("")) {
			MessageUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.creditcard_namesr));
			return;
		}
		if (phone.equals("")) {
			MessageUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.pos_qsrlxdh));
			return;
		}
		// The region is judged only by cityBean and its name.
		if (cityBean == null || TextUtils.isEmpty(cityBean.getSa_name())) {
			MessageUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.company_qsrkhss));
			return;
		}
		if (address.equals("")) {
			MessageUtils.showToast(getApplicationContext(), getResources()
					.getString(R.string.pos_qsrxxdz));
			return;
		}
		if (selectedPayType == null) {
			MessageUtils.showToast(getApplicationContext(), "请选择支付方式");
			return;
		}
		// The values are URL-encoded as UTF-8 because they are concatenated into the query string.
		// The region names and the street address are joined with no separator: "A", "B", "C" and
		// "12 Rd" become "ABC12 Rd", which encodes to "ABC12+Rd".
		try {
			name = URLEncoder.encode(name, "utf-8");
			phone = URLEncoder.encode(phone, "utf-8");
			address = URLEncoder.encode(provinceBean.getSa_name()
					+ cityBean.getSa_name() + countryBean.getSa_name() + address, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String posId = "";
		if (selectedPos != null) {
			posId = selectedPos.getId();
		}

		// The query carries the session, the encoded fields, the POS id and the numeric payment
		// id; onStart and onFinish below surround the call.
		HttpRequest.get(this, AppConstants.changePosSubmitUrl + session
				+ "&name=" + name + "&phone=" + phone + "&pos_type=" + posId
				+ "&address=" + address + "&pay_id=" + selectedPayType.getId(), new BaseHttpRequestCallback(){
			@Override
			protected void onSuccess(Object t) {
				parseResponse((String)t);
			}

			protected void parseResponse(String t) {
				try {
					JSONObject jsonObject = new JSONObject(t);
					// ec 200 starts payment, ec 305 refreshes the person info and closes the
					// screen, and any other code shows the server message em.
					int ec = jsonObject.getInt("ec");
					String em = jsonObject.getString("em");
					if (ec == 200) {
						JSONObject data = jsonObject.getJSONObject("data");
						// 跳到下一步
						if (selectedPayType.getId() == 1) {
							String signStr = data.getString("sign_str");
							startAlipayPay(signStr);
						} else if (selectedPayType.getId() == 2) {
							JSONObject signJSON = data.getJSONObject("sign_str");
							// The appid is stored under wxappid and is also used to create the API
							// instance and to fill the request.
							PrefUtils.putString(getApplicationContext(), "wxappid", signJSON
									.getString("appid"));
							IWXAPI msgApi = WXAPIFactory.createWXAPI(
									ApplyFreePosActivoty.this, signJSON
											.getString("appid"));
							PayReq req = new PayReq();
							req.appId = signJSON.getString("appid");
							req.partnerId = signJSON.getString("mch_id");
							req.prepayId = signJSON.getString("prepay_id");
							// The package value is fixed; the other request fields copy the
							// server's signed parameters one by one.
							req.packageValue = "Sign=WXPay";
							req.nonceStr = signJSON.getString("nonce_str");
							req.timeStamp = signJSON.getString("timeStamp");
							req.sign = signJSON.getString("sign");
							msgApi.sendReq(req);
						} else if (selectedPayType.getId() == 3) {
							String info = data.getString("title");
							String url = data.getString("url");
							String direct_url = data.getString("direct_url");
							Intent intent = new Intent(
									getApplicationContext(),
									WebviewZhifuActivity.class);
							intent.putExtra("title", info);
							intent.putExtra("url", url);
							intent.putExtra("direct_url", direct_url);
							startActivityForResult(intent, REQUEST_WEB_PAY);
						} else if (selectedPayType.getId() == 4) {
							String url = data.getString("url");
							startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
						}
					} else if (ec == 305) {
						PageNavigator.refreshPersonInfo(ApplyFreePosActivoty.this);
						finish();
					} else {
						MessageUtils.showToast(getApplicationContext(), em);
					}
				} catch (JSONException e) {
					// A malformed response is only logged, with no message to the user.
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
				// The pay button stays unclickable and a progress dialog shows while the request
				// runs, so a second tap cannot send a duplicate; onFinish reverses both.
				payButtonLayout.setClickable(false);
				CommonUtils.showProgressDialog("请稍候...",ApplyFreePosActivoty.this);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				payButtonLayout.setClickable(true);
				CommonUtils.dismissProgressDialog();
			}
		});

	}

	/**
	 * 载入数据
	 */
	public void loadData() {
		// The response also fills the title and the total message; on a non-200 code nothing on
		// screen changes.
		HttpRequest.get(this, AppConstants.changePosPageUrl + session, new BaseHttpRequestCallback(){
			@Override
			protected void onSuccess(Object t) {
				parseResponse((String)t);
			}

			protected void parseResponse(String t) {
				try{
					JSONObject jsonObject = new JSONObject(t);
					int ec = jsonObject.getInt("ec");
					if (ec == 200) {
						JSONObject data = jsonObject.getJSONObject("data");
						JSONObject user = data.getJSONObject("user");
						String realName = user.getString("real_name");
						String phone = user.getString("phone");
						String moneyMsg = user.getString("moneyMsg");
						// When is_change is 1, the name field is locked further down.
						int is_change = user.getInt("is_change");

						JSONArray posArr = data.getJSONArray("pos");
						for (int i = 0; i < posArr.length(); i++) {
							PosChooseBean bean = new Gson().fromJson(posArr
									.get(i).toString(), PosChooseBean.class);
							// The first POS is preselected and its price is shown, so a POS is
							// selected whenever the list is non-empty.
							if (i == 0) {
								selectedPos = bean;
								bean.setCheck(true);
								moneyText.setText("¥ " + bean.getMoney());
							} else {
								bean.setCheck(false);
							}
							posList.add(bean);
						}
						JSONArray payArr = data.getJSONArray("pay_icon");
						for (int i = 0; i < payArr.length(); i++) {
							ZhifuTypeBean bean = new Gson().fromJson(payArr
									.get(i).toString(), ZhifuTypeBean.class);
							// The first payment option is preselected. submitApply refuses to
							// send while none is selected.
							if (i == 0) {
								selectedPayType = bean;
								payTypeText.setText(selectedPayType.getName());
							}
							payTypeList.add(bean);
						}
						nameEdit.setText(realName);
						phoneEdit.setText(phone);
						// The usable width is the screen width minus 40dp. On a 1080px screen at
						// density 3, that is 1080 - 120 = 960px.
						int allWidth = DensityUtils
								.getScreenWidth(getApplicationContext())
								- DensityUtils.dp2px(getApplicationContext(), 40.0F);
						// With more than three POS models, each column is a third of the usable
						// width and the grid grows to fit them all in one row. Five models give
						// 320px columns and a 1600px grid, wider than the screen.
						if (posList.size() > 3) {
							int columnWidth = allWidth / 3;
							int realWidth = posList.size() * columnWidth;
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									realWidth,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							posGridView.setLayoutParams(params);
							posGridView.setColumnWidth(columnWidth);
							posGridView.setStretchMode(GridView.NO_STRETCH);
							posGridView.setNumColumns(posList.size());
						} else if(posList.size()==0){
							applyPosLayout.setVisibility(View.GONE);
						} else {
							// With one to three models they share the usable width: two models on
							// a 960px width get 480px each.
							int columnWidth = allWidth / posList.size();
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									allWidth,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							posGridView.setLayoutParams(params);
							posGridView.setColumnWidth(columnWidth);
							posGridView.setStretchMode(GridView.NO_STRETCH);
							posGridView.setNumColumns(posList.size());
						}
						// The adapter is created once; a later load only notifies it of changes.
						if (posAdapter == null) {
							posAdapter = new PosChooseAdapter(posList,
									getApplicationContext());
							posGridView.setAdapter(posAdapter);
						} else {
							posAdapter.notifyDataSetChanged();
						}
						if (is_change == 1) {
							nameEdit.setEnabled(false);
						}
						String title = data.getString("title");
						titleText.setText(title);
						totalText.setText(moneyMsg);

					}
				}catch (JSONException e){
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
	 * payV2 blocks until the Alipay flow ends, so it runs on a new thread, and its result map is
	 * posted to payHandler as message 100.
	 */
	private void startAlipayPay(final String info) {
		final Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ApplyFreePosActivoty.this);
				// 调用支付接口，获取支付结果
				Map<String, String> result = alipay.payV2(info, true);
				Message msg = new Message();
				msg.what = 100;
				msg.obj = result;
				payHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMessage runs on the main thread and can touch views.
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 100:
				Map<String, String> resultMap = (Map<String, String>) msg.obj;
				String resultStatus = "";
				// Only the resultStatus value decides the outcome; it stays empty if the key is
				// missing, which counts as failure.
				final Set<String> keySet = resultMap.keySet();
				for (final String key : keySet) {
					if (TextUtils.equals(key, "resultStatus")) {
						resultStatus = resultMap.get(key);
					} else if (TextUtils.equals(key, "result")) {
						final String result = resultMap.get(key);
					} else if (TextUtils.equals(key, "memo")) {
						final String memo = resultMap.get(key);
					}
				}

				// Status "9000" is treated as success: it refreshes the person info, reports
				// RESULT_OK, opens the download page and closes this screen. Any other status
				// shows the failure toast and leaves the screen open.
				if (resultStatus.equals("9000")) {
					PageNavigator.refreshPersonInfo(ApplyFreePosActivoty.this);
					setResult(RESULT_OK);
					openDownloadPage();
					finish();
					MessageUtils.showToast(getApplicationContext(), "支付成功");
				} else {
					MessageUtils.showToast(getApplicationContext(), "支付失败");
				}
				break;
			}
		}
	};
	/**
	 * Opens the app download page in WebviewDownActivity with a fixed title and URL, without
	 * waiting for a result.
	 */
	private void openDownloadPage() {
		Intent intent = new Intent(getApplicationContext(),
				WebviewDownActivity.class);
		intent.putExtra("title", "下载APP");
		intent.putExtra("url",
				"https://api.payapp.example//webpay/webpay/updateApp?platform=android");
		startActivity(intent);
	}

}
