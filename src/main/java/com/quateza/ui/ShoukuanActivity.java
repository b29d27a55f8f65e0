/*
 * Runs a payment-collection screen: the user types an amount, picks a fee-rate channel, and is
 * paid either through a web page tied to a bound credit card or through the PaySdkEnvionment
 * card/NFC flow. On creation it starts several independent HTTP loads whose callbacks fill shared
 * fields (selectedFeilv, selectedBank, insuranceBean, buttonMsg, articleUrl) and the matching
 * views. refreshFee rebuilds the fee, the arrival amount and which layouts show from those fields
 * whenever the amount or channel changes. The confirm and NFC buttons set payMode, then go either
 * through submitWebPay or through LoginTask, then startPay, then the SDK. Server replies carry an
 * "ec" status, where 200 is success and 202 carries a numeric "data" that routes to popups or to a
 * page whose result (906) reloads the person and the rates.
 */
package com.quateza.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.lanlador.paysdk.NetInterface;
import com.lanlador.paysdk.PaySdkEnvionment;
import com.lanlador.paysdk.framework.EnumClass;
import com.lanlador.paysdk.framework.IndustryInfo;
import com.lanlador.paysdk.framework.beans.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.SkBankAdapter;
import com.quateza.adapter.FeilvAdapter;
import com.quateza.bean.BaoxianBean;
import com.quateza.bean.FeilvBean;
import com.quateza.bean.PersonBean;
import com.quateza.bean.ShoukuanBean;
import com.quateza.bean.SkBankBean;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.MyListview;
import com.quateza.views.ProgressLinearLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoukuanActivity extends BaseWhiteActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView rightText;
	private TextView titleText, bankText, changeText, limitText, insuranceText, arrivalText,
			feeText, agreementText, insuranceMoneyText, lineText;
	private EditText moneyEdit;
	private TextView confirmButton, nfcButton;
	private ShoukuanBean shoukuanBean;
	private List<SkBankBean> bankList = new ArrayList<SkBankBean>();
	private FeilvAdapter feilvAdapter;
	private RelativeLayout bankLayout, posLayout;
	private MyListview feeListView;
	private List<FeilvBean> feilvList = new ArrayList<FeilvBean>();
	private ProgressLinearLayout progressLayout;
	private Handler messageHandler;
	private PersonDBManager dbManager = null;
	/**
	 * Formats money with exactly two decimals and at least one integer digit, e.g. 8 gives "8.00"
	 * and 0.5 gives "0.50".
	 */
	private DecimalFormat moneyFormat = new DecimalFormat("##0.00");
	/**
	 * Request code for the add-card web page; onActivityResult reloads the default card and the
	 * card list when it returns RESULT_OK.
	 */
	private final int requestCode = 22;
	private String sessionId;
	private SkBankBean selectedBank = null;
	private FeilvBean selectedFeilv = null;
	/**
	 * Chosen SDK operating mode; it also decides which of confirmButton or nfcButton is greyed out
	 * and restored around a login or order request.
	 */
	private EnumClass.TYPE_OPEMODE payMode = EnumClass.TYPE_OPEMODE.TYPE_NORMAL;
	private int isPayMoney = 1;
	private LinearLayout insuranceLayout;
	private CheckBox insuranceCheck;
	private ImageView howImage, nfcTipImage;
	private BaoxianBean insuranceBean = null;
	private SkBankAdapter bankAdapter = null;
	/**
	 * Filled by loadArticle; while it is still empty, tapping the tutorial text does nothing.
	 */
	private String articleUrl = "";

	/**
	 * Confirm-button caption for web-pay channels (type 1), taken from the fee-rate response and
	 * applied in refreshFee.
	 */
	private String buttonMsg = "";
	/**
	 * Shared options for the NFC tip image: cached in memory and on disc, RGB_565 to halve memory
	 * per pixel, and the same placeholder while loading and on failure.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.showImageOnLoading(R.drawable.zhanwei_tishi)
			.showImageOnFail(R.drawable.zhanwei_tishi)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.resetViewBeforeLoading(true)
			.build();

	private NfcAdapter nfcAdapter = null;
	/**
	 * Written from the "payType" field of each fee-rate response.
	 */
	private int payType = 2;

	/**
	 * The caller must pass a ShoukuanBean under the extra "sk", because initViews and loadFeeRates
	 * dereference it. Views are bound before any HTTP load starts, since every load callback
	 * writes into those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoukuan);
		dbManager = CommonUtils.getPersonDBManager(this);
		sessionId = PrefUtils.getString(this, "session");
		shoukuanBean = (ShoukuanBean) getIntent().getSerializableExtra("sk");
		// Starts from the locally stored person record; loadPersonInfo later overwrites both the
		// record and this value from the server.
		isPayMoney = dbManager.getPerson().getIs_pay_money();
		messageHandler = new MessageHandler();
		// 初始化NfcAdapter
		nfcAdapter = NfcAdapter.getDefaultAdapter(ShoukuanActivity.this);
		initViews();
		loadPersonInfo();
		loadFeeRates();
		loadInsuranceInfo();
		loadBankCard();
		loadBankList();
		loadArticle();

		checkLocationService();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the soft keyboard if it is open and closes the screen, consuming the key so
		// the default back handling does not also run.
		if (keyCode == event.KEYCODE_BACK) {

			InputMethodManager manager = ((InputMethodManager) this
					.getSystemService(this.INPUT_METHOD_SERVICE));
			if (this.getCurrentFocus() != null && manager.isActive()) {
				manager.hideSoftInputFromWindow(moneyEdit.getWindowToken(), 0);
			}

			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only on API 19 and above, where LOCATION_MODE exists: if location is off (0) or limited to
	 * device sensors (1), shows a dialog that cannot be dismissed by tapping outside and offers to
	 * open the system location settings with request code 100.
	 */
	public void checkLocationService() {

		if (Build.VERSION.SDK_INT >= 19) {

			int locationMode = 0;

			try {

				locationMode = Settings.Secure.getInt(getContentResolver(),
						Settings.Secure.LOCATION_MODE);

				if (locationMode == 0 || locationMode == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("打开定位服务");
					builder.setMessage("无法定位，请打开定位服务进行设置，选择GPS,WLAN,移动网络");
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(intent, 100);
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Binds the views, gives the amount hint a 14sp size through a span, wires click listeners,
	 * and sets the first layout from the passed bean and NFC support. refreshFee later overrides
	 * these visibilities once a channel is selected.
	 */
	private void initViews() {

		progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
		rightText = (TextView) findViewById(R.id.top_right);
		backButton = (ImageView) findViewById(R.id.top_back);
		titleText = (TextView) findViewById(R.id.top_title);
		feeListView = (MyListview) findViewById(R.id.lv_feilvhide);
		bankLayout = (RelativeLayout) findViewById(R.id.rl_bank);
		posLayout = (RelativeLayout) findViewById(R.id.rl_pos);
		bankText = (TextView) findViewById(R.id.tv_zhifuBank);
		changeText = (TextView) findViewById(R.id.tv_change);
		limitText = (TextView) findViewById(R.id.tv_xiane);
		insuranceText = (TextView) findViewById(R.id.tv_baoxian);
		moneyEdit = (EditText) findViewById(R.id.et_money);
		SpannableString ss = new SpannableString("请输入收款金额"); // 定义hint的值
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true); // 设置字体大小 true表示单位是sp
		ss.setSpan(ass, 0, ss.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		moneyEdit.setHint(new SpannedString(ss));
		arrivalText = (TextView) findViewById(R.id.tv_daozhang);
		feeText = (TextView) findViewById(R.id.tv_shouxufei);
		insuranceLayout = (LinearLayout) findViewById(R.id.ll_bxXieyi);
		insuranceCheck = (CheckBox) findViewById(R.id.cb_xieyi);
		agreementText = (TextView) findViewById(R.id.tv_xieyi);
		insuranceMoneyText = (TextView) findViewById(R.id.tv_bxmoney);
		howImage = (ImageView) findViewById(R.id.img_how);
		nfcButton = (TextView) findViewById(R.id.btn_nfc);
		lineText = (TextView) findViewById(R.id.tv_line);
		confirmButton = (TextView) findViewById(R.id.btn_confirm);
		nfcTipImage = (ImageView) findViewById(R.id.img_nfc_tishi);

		// 事件监听
		backButton.setOnClickListener(this);
		bankLayout.setOnClickListener(this);
		limitText.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		howImage.setOnClickListener(this);
		rightText.setOnClickListener(this);
		nfcButton.setOnClickListener(this);

		titleText.setText(shoukuanBean.getName());
		// Id 3 shows the card picker and id 1 hides it; any other id leaves the layout as the XML
		// defines it.
		if (shoukuanBean.getId() == 3) {
			bankLayout.setVisibility(View.VISIBLE);
		} else if (shoukuanBean.getId() == 1) {
			bankLayout.setVisibility(View.GONE);
		}
		// The NFC button and its separator only appear when the device has an NFC adapter; a null
		// adapter means no NFC hardware.
		if (nfcAdapter == null) {
			lineText.setVisibility(View.GONE);
			nfcButton.setVisibility(View.GONE);
		} else {
			lineText.setVisibility(View.VISIBLE);
			nfcButton.setVisibility(View.VISIBLE);
		}
		rightText.setText("刷卡教程");
		// Normalises the amount as it is typed, then refreshes the fee. Each fix calls setText,
		// which fires this watcher again with the corrected text.
		moneyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Keeps at most two decimals: "12.345" has its dot at index 2 and 6-1-2 = 3 digits
				// after it, so it is cut to substring(0, 5) = "12.34".
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						moneyEdit.setText(s);
						moneyEdit.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor after it.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					moneyEdit.setText(s);
					moneyEdit.setSelection(2);
				}

				// Blocks leading zeros: "05" starts with 0, is longer than one character and its
				// second character is not ".", so it is reset to "0"; "0.5" passes.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						moneyEdit.setText(s.subSequence(0, 1));
						moneyEdit.setSelection(1);
					}
				}

				String money = s.toString();
				// Without a decimal point the amount keeps at most five digits, e.g. "123456"
				// becomes "12345".
				if (!money.contains(".")) {
					if (money.length() > 5) {
						moneyEdit.setText(s.subSequence(0, 5));
						moneyEdit.setSelection(5);

					}
				}

				// refreshFee needs a selected channel, so typing before the rates load changes
				// nothing else.
				if (selectedFeilv != null) {
					refreshFee();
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

		// Channel picker. It hides the keyboard, refuses items flagged select == 1 by toasting
		// their message, and otherwise makes the tapped item the only checked one.
		feeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				InputMethodManager manager = ((InputMethodManager) getSystemService(
						INPUT_METHOD_SERVICE));
				if (getCurrentFocus() != null && manager.isActive()) {
					manager.hideSoftInputFromWindow(moneyEdit.getWindowToken(),
							0);
				}

				FeilvBean bean = feilvList.get(position);

				if (bean.getSelect() == 1) {
					ToastUtils.showToast(getApplicationContext(),
							bean.getSelectMsg());
				} else {
					// Single selection is kept by checking the tapped position and clearing every
					// other item, then redrawing and recomputing the fee for the new channel.
					for (int i = 0; i < feilvList.size(); i++) {
						FeilvBean fb = feilvList.get(i);
						if (i == position) {
							selectedFeilv = fb;
							fb.setChecked(1);
						} else {
							fb.setChecked(0);
						}
					}
					feilvAdapter.notifyDataSetChanged();
					refreshFee();
				}
			}
		});
	}

	/**
	 * Routes taps from the views registered in initViews. Several branches use
	 * CommonUtils.isFastClick to drop rapid repeat taps.
	 */
	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		case R.id.rl_bank:
			// With no default card loaded yet, the tap goes straight to the add-card page; with
			// cards, a dialog lists bankList.
			if (selectedBank == null) {
				PageNavigator.openWebPageForResult(this, "addCard",
						requestCode);
			} else {
				// An empty list triggers a reload instead of a dialog, so the user has to tap
				// again once it arrives.
				if (bankList.size() == 0) {
					loadBankList();
				} else {
					final AlertDialog dialog = new AlertDialog.Builder(this)
							.create();
					View view = View.inflate(getApplicationContext(),
							R.layout.dialog_cardlist, null);
					TextView addBankTV = (TextView) view
							.findViewById(R.id.tv_addbank);
					ListView bankLV = (ListView) view
							.findViewById(R.id.lv_listview);
					// A new adapter is built for every dialog over the same bankList, so the
					// checked flags persist between openings.
					bankAdapter = new SkBankAdapter(bankList,
							getApplicationContext());
					bankLV.setAdapter(bankAdapter);
					bankLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Moves the check mark to the tapped card, makes it the paying card
							// and shows its name and ending in the bank row.
							for (int i = 0; i < bankList.size(); i++) {
								if (i == position) {
									bankList.get(i).setCheck(true);
								} else {
									bankList.get(i).setCheck(false);
								}
							}
							bankAdapter.notifyDataSetChanged();
							selectedBank = bankList.get(position);
							bankText.setText("支付信用卡："
									+ selectedBank.getBankName() + "（"
									+ selectedBank.getEnd() + "）");
							dialog.dismiss();
						}
					});
					addBankTV.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PageNavigator.openWebPageForResult(
									ShoukuanActivity.this, "addCard",
									requestCode);
							dialog.dismiss();
						}
					});
					dialog.setView(view);
					dialog.show();
				}
			}
			break;
		case R.id.top_back:
			InputMethodManager manager = ((InputMethodManager) this
					.getSystemService(this.INPUT_METHOD_SERVICE));
			if (this.getCurrentFocus() != null && manager.isActive()) {
				manager.hideSoftInputFromWindow(moneyEdit.getWindowToken(), 0);
			}

			finish();
			break;
		case R.id.top_right:
			if (CommonUtils.isFastClick())
				return;
			// The tutorial page opens only after loadArticle has supplied a URL.
			if (!TextUtils.isEmpty(articleUrl)) {
				intent = new Intent(getApplicationContext(),
						WebviewServiceActivity.class);
				intent.putExtra("title", "刷卡教程");
				intent.putExtra("url", articleUrl);
				startActivity(intent);
			}

			break;
		case R.id.btn_confirm:
			if (CommonUtils.isFastClick())
				return;

			// Without a selected channel the tap only reloads the rates; the user has to tap again
			// after they arrive.
			if (selectedFeilv == null) {
				loadFeeRates();
				return;
			}

			String moneyString = moneyEdit.getText().toString();
			if (moneyString.equals("") || moneyString.equals("0.")
					|| moneyString.equals("0.00")) {
				ToastUtils.showToast(getApplicationContext(), "请输入金额");
				return;
			}
			// Type 1 channels pay through the web with the bound card. Type 2 channels log in to
			// the SDK first, and any other type does nothing.
			if (selectedFeilv.getType() == 1) {
				submitWebPay();
			} else if (selectedFeilv.getType() == 2) {
				// ysf == 1 selects the SDK's NFC mode, otherwise the normal reader mode; startPay
				// maps these to contact values 3 and 1.
				if (selectedFeilv.getYsf() == 1) {
					payMode = EnumClass.TYPE_OPEMODE.TYPE_NFC;
				} else {
					payMode = EnumClass.TYPE_OPEMODE.TYPE_NORMAL;
				}
				String phone = dbManager.getPerson().getU_phone();
				String password = dbManager.getPerson().getPos_password();
				// Logs in with the phone and POS password from the local person record, which
				// loadPersonInfo keeps refreshed.
				new LoginTask().execute(new String[] { phone, password });
			}
			break;

		case R.id.btn_nfc:
			if (CommonUtils.isFastClick())
				return;
			if (selectedFeilv == null) {
				loadFeeRates();
				return;
			}

			String amountString = moneyEdit.getText().toString();
			if (amountString.equals("") || amountString.equals("0.")
					|| amountString.equals("0.00")) {
				ToastUtils.showToast(getApplicationContext(), "请输入金额");
				return;
			}

			// The NFC button always uses the phone-NFC mode, whatever the channel, after the same
			// channel and amount checks as confirm.
			payMode = EnumClass.TYPE_OPEMODE.TYPE_MOBILE_NFC;
			String phone = dbManager.getPerson().getU_phone();
			String password = dbManager.getPerson().getPos_password();
			new LoginTask().execute(new String[] { phone, password });
			break;
		case R.id.tv_xiane:
			PageNavigator.openArticleWithType(this, "artical-detail", 3);
			break;
		case R.id.img_how:
			if (CommonUtils.isFastClick())
				return;
			if (insuranceBean != null
					&& !TextUtils.isEmpty(insuranceBean.getInsurance_url())) {
				intent = new Intent(getApplicationContext(),
						WebviewServiceActivity.class);
				intent.putExtra("title", "保险条款");
				intent.putExtra("url", insuranceBean.getInsurance_url());
				startActivity(intent);
			}

			break;
		case R.id.tv_xieyi:
			if (CommonUtils.isFastClick())
				return;
			if (insuranceBean != null
					&& !TextUtils.isEmpty(insuranceBean.getInsurance_url())) {
				intent = new Intent(getApplicationContext(),
						WebviewServiceActivity.class);
				intent.putExtra("title", "保险条款");
				intent.putExtra("url", insuranceBean.getInsurance_url());
				startActivity(intent);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Request 22 (add card) reloads the default card and the card list. Request 906, started on a
	 * 202 reply with data 10001, reloads the person and the rates. Other codes, including 100 from
	 * the location dialog, are ignored.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);

		if (arg0 == requestCode) {
			if (arg1 == RESULT_OK) {
				loadBankCard();
				loadBankList();
			}
		} else if (arg0 == 906) {
			if (arg1 == RESULT_OK) {
				loadPersonInfo();
				loadFeeRates();
			}
		}

	}

	/**
	 * Needs selectedFeilv to be non-null. It first sets the button caption and visibilities for
	 * the channel type, then the insurance row, then the fee and arrival texts.
	 */
	private void refreshFee() {
		if (selectedFeilv.getType() == 1) {
			lineText.setVisibility(View.GONE);
			nfcButton.setVisibility(View.GONE);
			confirmButton.setText(buttonMsg);
			bankLayout.setVisibility(View.VISIBLE);
		} else {
			confirmButton.setText("开始连接");
			bankLayout.setVisibility(View.GONE);
			// For ysf channels the phone-NFC button is hidden and the NFC tip image, loaded by
			// loadArticle, is shown instead.
			if (selectedFeilv.getYsf() == 1) {
				lineText.setVisibility(View.GONE);
				nfcButton.setVisibility(View.GONE);
				nfcTipImage.setVisibility(View.VISIBLE);
			} else {
				if (nfcAdapter == null) {
					lineText.setVisibility(View.GONE);
					nfcButton.setVisibility(View.GONE);
				} else {
					lineText.setVisibility(View.VISIBLE);
					nfcButton.setVisibility(View.VISIBLE);
				}
				nfcTipImage.setVisibility(View.GONE);
			}
		}

		// An empty amount, "0." or "0.00" shows a zero fee and a 0.00 arrival and skips the
		// insurance logic.
		String money = moneyEdit.getText().toString();
		if (money.equals("") || money.equals("0.") || money.equals("0.00")) {
			String feeMsg = String.format(getResources().getString(
					R.string.shoukuan_shouxufei)
					+ "", "" + moneyFormat.format(0));
			feeText.setText(feeMsg);
			arrivalText.setText("0.00");
			return;
		}

		// The insurance row shows only when insurance is enabled, the amount is strictly above
		// min_amount and the channel is not a web-pay one, e.g. min "1000" with 1500 on type 2
		// shows it.
		if (insuranceBean != null && insuranceBean.getUse_insurance() == 1) {
			if (Double.parseDouble(money) > Double.parseDouble(insuranceBean
					.getMin_amount())) {
				if (selectedFeilv.getType() == 1) {
					insuranceLayout.setVisibility(View.GONE);
				} else {
					insuranceLayout.setVisibility(View.VISIBLE);
				}
			} else {
				insuranceLayout.setVisibility(View.GONE);
			}
		} else {
			insuranceLayout.setVisibility(View.GONE);
		}

		String fMsg = getResources().getString(R.string.shoukuan_shouxufei);
		String rate = selectedFeilv.getFee();
		double moneyDouble = Double.parseDouble(money);
		// A zero rate or an amount under 10 shows both the fee and the arrival as 0.00.
		if (rate.equals("0") || moneyDouble < 10) {
			fMsg = String.format(fMsg + "", "" + moneyFormat.format(0));
			feeText.setText(fMsg);
			arrivalText.setText("0.00");
		} else {
			double fixed = Double.parseDouble(selectedFeilv.getFixed());
			// The rate is a percentage and its cents are rounded up before adding the fixed fee:
			// rate 0.6 on 1000 gives ceil(600)/100 = 6.00, plus fixed 2 is 8.00, arriving 992.00;
			// rate 0.55 on 123.45 gives ceil(67.8975) = 68, so 0.68 plus fixed.
			double shouxufei = Math.ceil((Double.parseDouble(rate) * moneyDouble)) / 100
					+ fixed;
			fMsg = String.format(fMsg + "", "" + moneyFormat.format(shouxufei));
			feeText.setText(fMsg);
			arrivalText.setText("" + moneyFormat.format(moneyDouble - shouxufei));
		}

		if (selectedFeilv.getType() == 1) {
			bankLayout.setVisibility(View.VISIBLE);

		} else if (selectedFeilv.getType() == 2) {
			bankLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the channels for the bean's type. On ec 200 it replaces feilvList, takes the caption
	 * texts and payType, and picks the preselected channel. The progress view covers the request.
	 */
	public void loadFeeRates() {
		HttpRequest.get(this, AppConstants.FEE_RATE_LIST_URL + sessionId + "&type="
				+ shoukuanBean.getType(), new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object response) {
				handleResponse((String) response);
			}

			@Override
			public void onFailure(int errorCode, String msg) {

				super.onFailure(errorCode, msg);
			}

			@Override
			public void onStart() {

				super.onStart();
				progressLayout.showProgress();
			}

			@Override
			public void onFinish() {

				super.onFinish();
				progressLayout.hideProgress();
			}

			protected void handleResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					if (jo.getInt("ec") == 200) {
						// The list is cleared and refilled in place, so the adapter built on the
						// first load keeps pointing at it and only needs notifyDataSetChanged
						// later.
						feilvList.clear();
						JSONObject jsonObject = jo.getJSONObject("data");
						JSONArray ja = jsonObject.getJSONArray("data");
						buttonMsg = jsonObject.getString("buttonMsg");
						String nfcb = jsonObject.getString("NFCButton");
						payType = jsonObject.getInt("payType");
						for (int i = 0; i < ja.length(); i++) {
							FeilvBean bean = new Gson().fromJson(ja.get(i)
									.toString(), FeilvBean.class);
							// A channel that arrives checked becomes the selected one; if several
							// arrive checked, the last in the array wins.
							if (bean.isChecked() == 1) {
								selectedFeilv = bean;
							}
							feilvList.add(bean);
						}
						if (feilvAdapter == null) {
							feilvAdapter = new FeilvAdapter(feilvList,
									ShoukuanActivity.this);
							feeListView.setAdapter(feilvAdapter);
						} else {
							feilvAdapter.notifyDataSetChanged();
						}
						nfcButton.setText(nfcb);
						if (selectedFeilv != null) {
							refreshFee();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Loads the default card into selectedBank and the bank row. Any non-200 status turns the row
	 * into a prompt to bind a card and hides the change hint.
	 */
	public void loadBankCard() {
		HttpRequest.get(this, AppConstants.DEFAULT_BANK_CARD_URL + sessionId,
				new BaseHttpRequestCallback() {

					@Override
					protected void onSuccess(Object response) {

						handleResponse((String) response);
					}

					@Override
					public void onFailure(int errorCode, String msg) {

						super.onFailure(errorCode, msg);
					}

					protected void handleResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							if (jo.getInt("ec") == 200) {
								JSONObject jsonObject = jo.getJSONObject("data");
								Gson gson = new Gson();
								selectedBank = gson.fromJson(
										jsonObject.toString(), SkBankBean.class);
								bankText.setText("支付信用卡："
										+ selectedBank.getBankName() + "（"
										+ selectedBank.getEndCard() + "）");
								changeText.setVisibility(View.VISIBLE);
							} else {
								bankText.setText("点击绑定信用卡");
								changeText.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Replaces bankList on ec 200 and marks only the first card as checked, so the picker dialog
	 * first highlights index 0.
	 */
	public void loadBankList() {
		HttpRequest.get(this, AppConstants.BANK_CARD_LIST_URL + sessionId,
				new BaseHttpRequestCallback() {

					@Override
					protected void onSuccess(Object response) {

						handleResponse((String) response);
					}

					@Override
					public void onFailure(int errorCode, String msg) {

						super.onFailure(errorCode, msg);
					}

					protected void handleResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							if (jo.getInt("ec") == 200) {
								bankList.clear();
								JSONArray ja = jo.getJSONArray("data");
								for (int i = 0; i < ja.length(); i++) {
									SkBankBean bean = new Gson().fromJson(ja
											.get(i).toString(), SkBankBean.class);
									if (i == 0) {
										bean.setCheck(true);
									} else {
										bean.setCheck(false);
									}
									bankList.add(bean);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Checks the amount, card and channel, then asks the server for a web payment page and opens
	 * it in WebviewSKActivity with the returned url and name.
	 */
	public void submitWebPay() {
		String money = moneyEdit.getText().toString();
		if (money.equals("") || money.equals("0.") || money.equals("0.00")) {
			ToastUtils.showToast(getApplicationContext(), "请输入金额");
			return;
		}

		if (selectedBank == null) {
			ToastUtils.showToast(getApplicationContext(), "请选择支付信用卡");
			return;
		}

		if (selectedFeilv == null) {
			ToastUtils.showToast(getApplicationContext(), "请选择费率通道");
			return;
		}
		HttpRequest.get(
				this,
				AppConstants.WEB_PAY_URL + sessionId + "&money=" + money + "&bankCard="
						+ selectedBank.getCard() + "&feeId="
						+ selectedFeilv.getId(),
				new BaseHttpRequestCallback() {

					@Override
					protected void onSuccess(Object response) {

						handleResponse((String) response);
					}

					@Override
					public void onFailure(int errorCode, String msg) {

						super.onFailure(errorCode, msg);
					}

					@Override
					public void onStart() {

						super.onStart();
						// The confirm button stays unclickable, and a progress dialog shows, from
						// request start until it finishes, so a payment cannot be submitted twice
						// meanwhile.
						confirmButton.setClickable(false);
						CommonUtils.showProgressDialog("请稍候...",
								ShoukuanActivity.this);
					}

					@Override
					public void onFinish() {

						super.onFinish();
						confirmButton.setClickable(true);
						CommonUtils.dismissProgressDialog();
					}

					protected void handleResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							if (jo.getInt("ec") == 200) {
								JSONObject jsonObject = jo.getJSONObject("data");
								String title = jsonObject.getString("name");
								Intent intent = new Intent(
										getApplicationContext(),
										WebviewSKActivity.class);
								intent.putExtra("url",
										jsonObject.getString("url"));
								intent.putExtra("title", title);
								startActivity(intent);
							} else if (jo.getInt("ec") == 202) {
								// A 202 reply carries an int in "data": 3, 5 or 7 open the
								// equipment popup, 4 the VIP popup, and 10001 opens
								// YajinVipActivcity for result 906. Other values do nothing.
								int type = jo.getInt("data");
								if (type == 3 || type == 5 || type == 7) {
									PageNavigator
											.showEquipPopupActivity(ShoukuanActivity.this);
								} else if (type == 4) {
									PageNavigator
											.showVipPopupActivity(ShoukuanActivity.this);
								} else if (type == 10001) {
									Intent in = new Intent(getApplicationContext(),
											YajinVipActivcity.class);
									startActivityForResult(in, 906);
								}
							} else {
								ToastUtils.showToast(getApplicationContext(),
										jo.getString("em"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Runs after a successful SDK login. It creates a POS order on the server with the amount,
	 * channel, insurance flag and contact mode, then hands the returned pos_no and fees to
	 * PaySdkEnvionment.startPay with the login token.
	 */
	private void startPay(final String token) {
		final String amountString = moneyEdit.getText().toString();
		if (amountString.equals("") || amountString.equals("0.")
				|| amountString.equals("0.00")) {
			ToastUtils.showToast(getApplicationContext(), "请输入金额");
			return;
		}

		if (selectedFeilv == null) {
			ToastUtils.showToast(getApplicationContext(), "请选择费率通道");
			return;
		}

		// The insurance flag is 1 only when the insurance row is visible and checked, so a hidden
		// row always sends 0.
		int isInsurance = 0;
		if (insuranceLayout.getVisibility() == View.VISIBLE) {
			if (insuranceCheck.isChecked()) {
				isInsurance = 1;
			} else {
				isInsurance = 0;
			}
		}

		// contact value: 1 for normal mode, 2 for phone NFC and 3 for the SDK NFC mode.
		int payMO = 1;
		if (payMode != EnumClass.TYPE_OPEMODE.TYPE_NORMAL) {
			if (payMode == EnumClass.TYPE_OPEMODE.TYPE_MOBILE_NFC) {
				payMO = 2;
			} else if (payMode == EnumClass.TYPE_OPEMODE.TYPE_NFC) {
				payMO = 3;
			}
		}

		HttpRequest.get(
				this,
				AppConstants.POS_ORDER_URL + sessionId + "&money=" + amountString
						+ "&feeId=" + selectedFeilv.getId() + "&insurance=" + isInsurance + "&contact=" + payMO,
				new BaseHttpRequestCallback() {

					@Override
					protected void onSuccess(Object response) {
						handleResponse((String) response);
					}

					@Override
					public void onStart() {
						super.onStart();
						// Greys and disables whichever button started this flow, as chosen by
						// payMode.
						if (payMode == EnumClass.TYPE_OPEMODE.TYPE_NORMAL) {
							confirmButton.setClickable(false);
							confirmButton.setBackgroundColor(getResources()
									.getColor(R.color.gray));
						} else {
							nfcButton.setClickable(false);
							nfcButton.setBackgroundColor(getResources()
									.getColor(R.color.gray));
						}
						CommonUtils.showProgressDialog("请稍候...",
								ShoukuanActivity.this);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						CommonUtils.dismissProgressDialog();
						// The button is restored by MessageHandler one second after the request
						// ends, through message 100 (any value other than 121 restores it).
						messageHandler.sendEmptyMessageDelayed(100, 1000);
					}

					protected void handleResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							if (jo.getInt("ec") == 200) {
								JSONObject jsonObject = jo.getJSONObject("data");
								String posno = jsonObject.getString("pos_no");
								// The order number is also kept in preferences under "pos_no".
								PrefUtils.putString(getApplicationContext(), "pos_no", posno);
								String fee_d0 = jsonObject.getString("D0Fee");
								String fee_t1 = jsonObject.getString("T1Fee");

								IndustryInfo info = new IndustryInfo();
								info.setBizCode(selectedFeilv.getBussiness_code());
								info.setIndustryCode(selectedFeilv.getCode());
								info.setIndustryName(selectedFeilv.getCodename());

								// If the SDK reports itself locked, the running flow is
								// interrupted instead of starting a new payment.
								if (PaySdkEnvionment.isPaySdkLocked()) {
									PaySdkEnvionment.interruptFlow();
								} else {
									// channel_type 2 settles as the custom-industry T1 fund type;
									// any other value uses the custom-merchant D0 type. Both pass
									// the same industry info and extra JSON.
									if(selectedFeilv.getChannel_type()==2){
										PaySdkEnvionment.startPay(ShoukuanActivity.this,
												posno, amountString,
												payMode,
												EnumClass.TYPE_GETFUND.TYPE_GETFUND_CUSTOM_INDUSTRY_T1,
												info, null, "", buildPayExtra(fee_d0, fee_t1), token);
									}else{
										PaySdkEnvionment.startPay(ShoukuanActivity.this,
												posno, amountString,
												payMode,
												EnumClass.TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_D0,
												info, null, "", buildPayExtra(fee_d0, fee_t1), token);
									}

								}
							} else if (jo.getInt("ec") == 202) {
								int type = jo.getInt("data");
								if (type == 3 || type == 5 || type == 7) {
									PageNavigator
											.showEquipPopupActivity(ShoukuanActivity.this);
								} else if (type == 4) {
									PageNavigator
											.showVipPopupActivity(ShoukuanActivity.this);
								} else if (type == 10001) {
									Intent in = new Intent(getApplicationContext(),
											YajinVipActivcity.class);
									startActivityForResult(in, 906);
								}
							}
							ToastUtils.showToast(getApplicationContext(),
									jo.getString("em"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Builds the SDK's extra JSON with both fees and a fixed rcmd_merchant of 2, and adds
	 * is_insure and the insurer's notify URL only when insurance is enabled, checked and its row
	 * visible.
	 */
	private String buildPayExtra(String d0, String t1) {
		com.alibaba.fastjson.JSONObject extraJson = new com.alibaba.fastjson.JSONObject();
		extraJson.put("fee_d0", d0);
		extraJson.put("fee_t1", t1);
		extraJson.put("rcmd_merchant", 2);
		if (insuranceBean != null) {
			// This reads the checkbox together with the visibility of insuranceLayout, as
			// startPay does.
			if (insuranceBean.getUse_insurance() == 1 && insuranceCheck.isChecked()
					&& insuranceLayout.getVisibility() == View.VISIBLE) {
				extraJson.put("is_insure", "1");
				extraJson.put("insure_notify_url", insuranceBean.getNotify_url());
			}
		}

		if (extraJson.size() == 0) {
			return null;
		}
		return extraJson.toString();
	}

	/**
	 * 消息121弹出金额键盘，其他消息恢复支付按钮
	 */
	private class MessageHandler extends Handler {

		/**
		 * Message 121 focuses the amount field and forces the soft keyboard open; every other
		 * message re-enables and recolours the button that payMode points to.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 121) {
				moneyEdit.setFocusable(true);
				moneyEdit.setFocusableInTouchMode(true);
				moneyEdit.requestFocus();

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(moneyEdit, InputMethodManager.SHOW_FORCED);

				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			} else {
				if (payMode == EnumClass.TYPE_OPEMODE.TYPE_NORMAL) {
					confirmButton.setClickable(true);
					confirmButton.setBackgroundColor(getResources().getColor(
							R.color.maincolor));
				} else {
					nfcButton.setClickable(true);
					nfcButton.setBackgroundColor(getResources().getColor(
							R.color.maincolor));
				}
			}

		}
	}

	/**
	 * Logs in to the payment SDK off the main thread with {phone, password}, then continues on the
	 * main thread: it restores the greyed button and, on success, calls startPay with the token.
	 */
	public class LoginTask extends AsyncTask {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			if (payMode == EnumClass.TYPE_OPEMODE.TYPE_NORMAL) {
				confirmButton.setClickable(false);
				confirmButton.setBackgroundColor(getResources().getColor(
						R.color.gray));
			} else {
				nfcButton.setClickable(false);
				nfcButton.setBackgroundColor(getResources().getColor(
						R.color.gray));
			}
		}

		@Override
		public Object doInBackground(Object[] params) {// 登陆认证
			return login((String[]) params);
		}

		@Override
		public void onPostExecute(Object result) {
			onLoginResult((User) result);
		}

		/**
		 * When the SDK has no network controller it returns a failed User with code -3, so
		 * onLoginResult treats it like an SDK-side -3 reply.
		 */
		public User login(String... param) {
			NetInterface controller = PaySdkEnvionment
					.getNetInterfaceController();
			if (controller == null) {
				User u = new User();
				u.setSuccess(false);
				u.setCode(-3);
				u.setMsg("PaySdk未初始化.");
				return u;
			} else {
				User u = controller.login(param[0], param[1]);
				return u;
			}

		}

		/**
		 * The button is restored before any branch, so a failed login leaves it usable again;
		 * startPay then greys it afresh for the order request.
		 */
		public void onLoginResult(User u) {
			if (payMode == EnumClass.TYPE_OPEMODE.TYPE_NORMAL) {
				confirmButton.setClickable(true);
				confirmButton.setBackgroundColor(getResources().getColor(
						R.color.maincolor));
			} else {
				nfcButton.setClickable(true);
				nfcButton.setBackgroundColor(getResources().getColor(
						R.color.maincolor));
			}
			// A null user or code -1 gets a generic retry toast. Code 0 proceeds to payment, 910
			// shows an account-error toast with the code, -3 returns to MainActivity, and any
			// other code shows the SDK's message.
			if (u != null && u.code != -1) {
				if (u.code == 0) {
					String token = u.getToken();
					startPay(token);
				} else if (u.code == 910) {
					ToastUtils.showToast(getApplicationContext(),
							"账户异常,请联系客服,错误码:" + u.code);
				} else if (u.code == -3) {
					Intent packageIntent = new Intent(
							getApplicationContext(), MainActivity.class);
					// SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity and removes the
					// screens above it, including this one; NEW_TASK is set because the intent is
					// started with the application context.
					packageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					packageIntent
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					packageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(packageIntent);
				} else {
					ToastUtils.showToast(getApplicationContext(),
							u.getMsg());
				}
			} else {

				ToastUtils.showToast(getApplicationContext(), "登录异常，请重新尝试");
			}

		}
	}

	/**
	 * Loads the tutorial URL, the insurance description text and the NFC tip image URL; nothing
	 * changes on a non-200 status.
	 */
	public void loadArticle() {
		HttpRequest.get(this, AppConstants.COLLECT_INFO_URL + sessionId,
				new BaseHttpRequestCallback() {

					@Override
					protected void onSuccess(Object response) {
						handleResponse((String) response);
					}

					protected void handleResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							if (jo.getInt("ec") == 200) {
								JSONObject jsonObject = jo.getJSONObject("data");
								articleUrl = jsonObject.getString("article_url");
								String insurancetext = jsonObject
										.getString("insurance_text");
								insuranceText.setText(insurancetext);
								String nfctishi = jsonObject.getString("ysf_pay_img");
								ImageLoader.getInstance().displayImage(nfctishi,
										nfcTipImage, imageOptions);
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

	/**
	 * Refreshes the person record from the server and stores it in the local database, which the
	 * pay buttons read for the login credentials; it also updates isPayMoney.
	 */
	public void loadPersonInfo() {
		HttpRequest.get(this, AppConstants.PERSON_INFO_URL + sessionId,
				new BaseHttpRequestCallback() {

					@Override
					protected void onSuccess(Object response) {
						handleResponse((String) response);
					}

					@Override
					public void onFailure(int errorCode, String msg) {

						super.onFailure(errorCode, msg);
					}

					protected void handleResponse(String response) {
						try {
							JSONObject jo = new JSONObject(response);
							if (jo.getInt("ec") == 200) {
								JSONObject jsonObject = jo.getJSONObject("data");
								PersonBean bean = new Gson().fromJson(
										jsonObject.toString(), PersonBean.class);
								dbManager.savePerson(bean);
								isPayMoney = bean.getIs_pay_money();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Loads the insurance terms into insuranceBean, which refreshFee, buildPayExtra and the two
	 * terms links read. It sets the agreement text, the insured amount when present and the
	 * checkbox default.
	 */
	public void loadInsuranceInfo() {
		HttpRequest.get(this, AppConstants.INSURANCE_INFO_URL + sessionId
				+ "&type=1", new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object response) {
				handleResponse((String) response);
			}

			@Override
			public void onFailure(int errorCode, String msg) {

				super.onFailure(errorCode, msg);
			}

			protected void handleResponse(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					if (jo.getInt("ec") == 200) {
						JSONObject jsonObject = jo.getJSONObject("data");
						Gson gson = new Gson();
						insuranceBean = gson.fromJson(jsonObject.toString(),
								BaoxianBean.class);
						agreementText.setText(insuranceBean.getRet_msg());
						if (!TextUtils.isEmpty(insuranceBean
								.getInsurance_amount())) {
							insuranceMoneyText.setText(insuranceBean
									.getInsurance_amount());
						}
						// index_chose == 1 pre-ticks the insurance box; any other value leaves it
						// unticked.
						if (insuranceBean.getIndex_chose() == 1) {
							insuranceCheck.setChecked(true);
						} else {
							insuranceCheck.setChecked(false);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

}
