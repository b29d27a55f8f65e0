/*
 * Runs a payment collection screen: the user types an amount and picks a fee channel. Depending on
 * the channel type, the screen either opens a web checkout page or runs a card payment through
 * PaySdkEnvionment. HTTP requests started in onCreate fill shared fields (fee channels, bound
 * card, card list, insurance terms, the saved user record), which setUi and the click handlers
 * then read. The SDK path is a chain in which pay, requestPayment, LoginTask and submitOrder each
 * start the next step from a callback. Location comes from the device, a reverse geocode or a
 * chosen city, and is sent with the merchant request.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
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
import com.lanlador.paysdk.framework.MerchantInfo;
import com.lanlador.paysdk.framework.PosDeviceInfo;
import com.lanlador.paysdk.framework.beans.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quateza.adapter.Feilv2Adapter;
import com.quateza.adapter.SkBankAdapter;
import com.quateza.bean.BaoxianBean;
import com.quateza.bean.CityBean;
import com.quateza.bean.FeilvBean;
import com.quateza.bean.PersonBean;
import com.quateza.bean.ShoukuanBean;
import com.quateza.bean.SkBankBean;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.LocationUtils;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.MyListview;
import com.quateza.views.ProgressLinearLayout;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view registered in initViews sends its clicks to the one onClick switch below, which
 * branches on the view id.
 */
public class ShoukuanNewActivity extends BaseRedActivity implements View.OnClickListener {

	private ImageView topBack;
	private TextView topTitle;
	private TextView topRight;
	private ImageView imgHow;
	private TextView tvXieyi;
	private TextView tvBxmoney;
	private MyListview lvFeilv;
	private EditText etMoney;
	private ImageView img;
	private ImageView imgNfcTishi;
	private TextView tvZhifuBank;
	private TextView tvChange;
	private TextView tvXiane;
	private TextView tvBaoxian;
	private TextView tvDaozhang;
	private TextView tvShouxufei;
	private TextView btnConfirm;
	private TextView btnNfc;
	private LinearLayout llBxXieyi;
	private RelativeLayout rlBank;
	private CheckBox cbXieyi;
	private LinearLayout llLocation;
	private ProgressLinearLayout progressLayout;
	/**
	 * Cards the merchant can bind, refilled by getS. The first entry is marked checked and is
	 * shown in the card chooser dialog.
	 */
	private List<SkBankBean> bankList = new ArrayList<SkBankBean>();
	/**
	 * Fee channels from getFeilv. The list object is shared with feilvAdapter, so it is cleared
	 * and refilled in place rather than replaced.
	 */
	private List<FeilvBean> feilvList = new ArrayList<FeilvBean>();

	private PersonDBManager personDBManager = null;

	private String session;
	private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
	private ShoukuanBean shoukuanBean;
	/**
	 * Request code for the add-card web page; onActivityResult matches it as the literal 22.
	 */
	private final int REQUEST_ADD_CARD = 22;
	private final int REQUEST_LOCATION_SETTINGS = 200;
	private MerchantInfo merchantInfo = new MerchantInfo();
	/**
	 * Card used for web checkout, set by getSkBank or by picking in the dialog. While it is null,
	 * tapping the bank row opens the add-card page instead of the chooser.
	 */
	private SkBankBean selectedBank = null;

	/**
	 * Channel the amount is priced against. setUi, the confirm and NFC buttons and submitOrder all
	 * depend on it being non-null.
	 */
	private FeilvBean selectedFeilv = null;

	/**
	 * Mode handed to the SDK. It is set on each confirm or NFC tap, and the request callbacks read
	 * it to decide whether btnConfirm or btnNfc is greyed out and restored.
	 */
	private EnumClass.TYPE_OPEMODE opeMode = EnumClass.TYPE_OPEMODE.TYPE_NORMAL;
	private Feilv2Adapter feilvAdapter;
	private final int REQUEST_CHOOSE_CITY = 232;
	/**
	 * Insurance settings from getBaoxian. While null, setUi hides the insurance row and
	 * buildPayExtra adds no insurance keys.
	 */
	private BaoxianBean baoxianBean = null;

	private SkBankAdapter skBankAdapter = null;
	private String articleUrl = "";

	/**
	 * Label for btnConfirm on type-1 channels, taken from the fee response.
	 */
	private String buttonMsg = "";
	/**
	 * Flag from the fee response. When it equals 2, the location row and the 302 dialog ask for
	 * location services; any other value lets the user pick a city by hand.
	 */
	private int isCheck = 0;

	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
			.showImageOnLoading(R.drawable.zhanwei_tishi)
			.showImageOnFail(R.drawable.zhanwei_tishi)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.resetViewBeforeLoading(true).build();

	/**
	 * The order of setup matters. The handler must exist before initLocation starts its geocoding
	 * thread, and mAdapter must be read before initViews decides whether the NFC button is shown.
	 * All the get* requests run in parallel and each fills its own fields when it returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoukuan_new);

		personDBManager = CommonUtils.getPersonDBManager(this);
		session = PrefUtils.getString(this, "session");
		// The "sk" extra is required: initViews reads its name and id, and getFeilv reads its
		// type, so a missing extra fails at the first use.
		shoukuanBean = (ShoukuanBean) getIntent().getSerializableExtra("sk");
		handler = new ResultHandler();

		// Null on devices without NFC hardware. Each place that might show the NFC button checks
		// it first.
		mAdapter = NfcAdapter.getDefaultAdapter(this);

		initViews(); // 初始化控件
		initLocation();
		getPerson(); // 获取用户信息
		getFeilv(); // 获取费率通道
		getBaoxian(); // 获取保险说明
		getSkBank(); // 获取已绑定收款银行卡
		getS(); // 获取所有可绑定收款银行卡
		getInsuranceArticle();
	}

	/**
	 * Reads a last known location, first from the shared LocationUtils instance and then from a
	 * fresh one. lat and lng are only overwritten when a location is found, so values set earlier,
	 * such as from a chosen city, survive a failed lookup.
	 */
	private void initLocation() {
		String longitude = "";
		String latitude = "";
		Location loc = LocationUtils.getInstance(this).getLocation();
		if (loc == null) {
			loc = new LocationUtils(this).getLocation();
		}
		if (loc != null) {
			latitude = loc.getLatitude() +"";
			longitude = loc.getLongitude() + "";
			this.lat = latitude;
			this.lng = longitude;
		}
		// With no coordinates, the user is asked to turn on location services. Otherwise the
		// coordinates are reverse geocoded to a province and city.
		if( lat.equals("") || lng.equals("") ){
			checkLocationService();
		}else{
			// Geocoder.getFromLocation does network or disk work, so it runs off the main thread,
			// and results go back through handler messages instead of touching views here.
			new Thread(new Runnable() { // 定位到城市
				@Override public void run() {
					Geocoder gc = new Geocoder(ShoukuanNewActivity.this);
					try {
						if (!lat.equals("") && !lng.equals("")) {
							List<Address> addressList = gc.getFromLocation(
									Double.parseDouble(lat),
									Double.parseDouble(lng), 1);
							if (addressList != null && addressList.size() > 0) {
								Address address = addressList.get(0);
								province = address.getAdminArea();
								city = address.getLocality();
								// Message 1112 makes the handler show the resolved city in the
								// title bar.
								handler.sendEmptyMessage(1112);
							} else {
								// An empty result and an IOException both post 1114.
								handler.sendEmptyMessage(1114);
							}
						} else {
							handler.sendEmptyMessage(1114);
						}
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1114);
					}
				}
			}).start();
		}
	}

	/* 处理按下返回键情况 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the keyboard and then finishes the screen. Returning true stops the default
		// back handling from running as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/* 关闭软键盘 */
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(etMoney.getWindowToken(), 0);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private NfcAdapter mAdapter = null;
	/**
	 * Coordinates and place names kept as strings. An empty string means unknown, and
	 * requestPayment switches to sending an IP address in that case.
	 */
	String lat = "", lng = "", province = "", city = "";

	/**
	 * Before API 19 nothing is checked. On newer systems, a mode of off or sensors-only opens a
	 * dialog that can't be cancelled by tapping outside; its confirm button opens the system
	 * location settings.
	 */
	public void checkLocationService() {
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			try {
				int locationMode = Settings.Secure.getInt(getContentResolver(),
						Settings.Secure.LOCATION_MODE);
				// 未打开位置开关，可能导致定位失败或定位不准，提示用户或做相应处理
				if (locationMode == Settings.Secure.LOCATION_MODE_OFF
						|| locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("打开定位服务");
					String message = "无法定位，请打开定位服务进行设置，选择GPS,WLAN,移动网络";
					builder.setMessage(message);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// When the user returns, REQUEST_LOCATION_SETTINGS reruns
								// initLocation whatever the result code is.
								startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
								dialog.dismiss();
							}
							});
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					final AlertDialog dialog = builder.create();
					dialog.show();
				}
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化布局组件
	 */
	private void initViews() {
		// Looks up every view, wires the click listeners and input watchers, and sets the first
		// visibility states from shoukuanBean and NFC support. Because it reads shoukuanBean and
		// mAdapter, onCreate must set both before calling it.
		progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
		llLocation = (LinearLayout) findViewById(R.id.ll_location);

		//top
		topRight = (TextView) findViewById(R.id.top_right);
		topBack = (ImageView) findViewById(R.id.top_back);
		topTitle = (TextView) findViewById(R.id.top_title);

		//中间
		lvFeilv = (MyListview) findViewById(R.id.lv_feilvhide);
        rlBank = (RelativeLayout) findViewById(R.id.rl_bank);
		tvZhifuBank = (TextView) findViewById(R.id.tv_zhifuBank);
		tvChange = (TextView) findViewById(R.id.tv_change);
		tvXiane = (TextView) findViewById(R.id.tv_xiane);
		tvBaoxian = (TextView) findViewById(R.id.tv_baoxian);

		img = (ImageView) findViewById(R.id.img);
		etMoney = (EditText) findViewById(R.id.et_money);
        // The hint is wrapped in a 16dp size span so that it keeps a fixed size, whatever text
        // size the amount field uses.
        SpannableString s = new SpannableString("请输入收款金额");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(16, true);
        s.setSpan(ass, 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        etMoney.setHint(new SpannedString(s));
		tvDaozhang = (TextView) findViewById(R.id.tv_daozhang);
		tvShouxufei = (TextView) findViewById(R.id.tv_shouxufei);

		//保险
		llBxXieyi = (LinearLayout) findViewById(R.id.ll_bxXieyi);
		cbXieyi = (CheckBox) findViewById(R.id.cb_xieyi);
		tvXieyi = (TextView) findViewById(R.id.tv_xieyi);
		tvBxmoney = (TextView) findViewById(R.id.tv_bxmoney);
		imgHow = (ImageView) findViewById(R.id.img_how);

		btnNfc = (TextView) findViewById(R.id.btn_nfc);
		btnConfirm = (TextView) findViewById(R.id.btn_confirm);
		imgNfcTishi = (ImageView) findViewById(R.id.img_nfc_tishi);

		topBack.setOnClickListener(this);
        rlBank.setOnClickListener(this);
		tvXiane.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		tvXieyi.setOnClickListener(this);
		imgHow.setOnClickListener(this);
		llLocation.setOnClickListener(this);
		btnNfc.setOnClickListener(this);
		topTitle.setText(shoukuanBean.getName());

        // The bank row shows for id 3 and hides for id 1. Any other id keeps the layout default
        // until setUi runs.
        if (shoukuanBean.getId() == 3) {
            rlBank.setVisibility(View.VISIBLE);
        } else if (shoukuanBean.getId() == 1) {
            rlBank.setVisibility(View.GONE);
        }
        if (mAdapter == null) {
            btnNfc.setVisibility(View.GONE);
        } else{
            btnNfc.setVisibility(View.VISIBLE);
        }
		// Normalises the amount while it is typed. Each setText call here fires this watcher
		// again, so the checks run a second time on the corrected text.
		etMoney.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps at most two decimals. For example, "12.345" has three digits after the
				// dot, so it is cut to "12.34".
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						etMoney.setText(s);
						etMoney.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." and the cursor is put after the dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					etMoney.setText(s);
					etMoney.setSelection(2);
				}

				// Blocks leading zeros: "05" has no dot in second place, so it is cut back to "0".
				// "0.5" is kept.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						etMoney.setText(s.subSequence(0, 1));
						etMoney.setSelection(1);
					}
				}

				String tempM = s.toString();
				// Without a dot the integer part is capped at five digits, so "123456" becomes
				// "12345". A value with a dot skips this cap.
				if( !tempM.contains(".") && tempM.length() > 5){ //非小数且超出限制
					etMoney.setText(s.subSequence(0, 5));
					etMoney.setSelection(5);
				}

				// Recalculates the fee and payout shown on every edit, once a channel is known.
				if (selectedFeilv != null) {
					setUi();
				}
			}
			@Override public void afterTextChanged(Editable s) {
			}
		});

		// Tapping a channel first hides the keyboard. A channel whose select flag is 1 can't be
		// chosen and shows its message instead. Otherwise it becomes selectedFeilv, only that row
		// is marked checked, and setUi repaints.
		lvFeilv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/*关闭软键盘*/
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(etMoney.getWindowToken(), 0);
				}
				FeilvBean ff = feilvList.get(position);
				if (ff.getSelect() == 1) {
					ToastUtils.showToast(getApplicationContext(), ff.getSelectMsg());
				} else { //允许点击
					for (int i = 0; i < feilvList.size(); i++) {
						FeilvBean bean = feilvList.get(i);
						if (i == position) {
							selectedFeilv = bean;
							bean.setChecked(1);
						} else {
							bean.setChecked(0);
						}
					}
					feilvAdapter.notifyDataSetChanged();
					setUi();
				}
			}
		});
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			/*关闭软键盘*/
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(etMoney.getWindowToken(), 0);
			}
			finish();
			break;
		case R.id.rl_bank:
			// With no bound card, the add-card page is opened for a result so that
			// onActivityResult can reload the cards.
			if (selectedBank == null) { // 无绑定收款信用卡
				String url = "addCard";
				PageNavigator.openWebPageForResult(ShoukuanNewActivity.this, url, REQUEST_ADD_CARD);
			} else {
				// If the card list hasn't arrived yet, it is fetched again and no dialog is shown;
				// the user must tap again once it loads.
				if (bankList.size() == 0) {
					getS();
					return;
				}
				final AlertDialog dialog = new AlertDialog.Builder(ShoukuanNewActivity.this).create();
				View view = View.inflate(getApplicationContext(), R.layout.dialog_cardlist, null);
				TextView addbank = (TextView) view.findViewById(R.id.tv_addbank);
				ListView listview = (ListView) view.findViewById(R.id.lv_listview);
				// A new adapter is built over bankList each time the dialog opens, so the check
				// marks set by earlier picks are kept.
				skBankAdapter = new SkBankAdapter(bankList, getApplicationContext());
				listview.setAdapter(skBankAdapter);
				// A pick moves the check mark to that row, makes it selectedBank, updates the card
				// label and closes the dialog.
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						for (int i = 0; i < bankList.size(); i++) {
							if (i == position) {
								bankList.get(i).setCheck(true);
							} else {
								bankList.get(i).setCheck(false);
							}
						}
						skBankAdapter.notifyDataSetChanged();
						selectedBank = bankList.get(position);
						tvZhifuBank.setText("支付信用卡：" + selectedBank.getBankName() + "（" + selectedBank.getEnd() + "）");
						dialog.dismiss();
					}
				});
				addbank.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						String url = "addCard";
						PageNavigator.openWebPageForResult(ShoukuanNewActivity.this, url, REQUEST_ADD_CARD);
						dialog.dismiss();
					}
				});
				dialog.setView(view);
				dialog.show();
			}
			break;
		case R.id.tv_xiane: // 重要事项说明
            //显示重要事项说明页
            PageNavigator.openArticleWithType(this,  "artical-detail", 3);
            break;
		// A type-1 channel goes to the web checkout through getSessionId. A type-2 channel goes
		// through the SDK, and any other type does nothing. Without a channel, the fee list is
		// reloaded. Only "", "0." and "0.00" count as no amount.
		case R.id.btn_confirm: { // 确认收款
			if (selectedFeilv == null) {
				ToastUtils.showToast(getApplicationContext(), "请选择费率通道");
				getFeilv();
			} else {
				String money = etMoney.getText().toString();
				if (money.equals("") || money.equals("0.") || money.equals("0.00")) {
					ToastUtils.showToast(getApplicationContext(), "请输入金额");
				} else {
					if (selectedFeilv.getType() == 1) {
						getSessionId();
					} else if (selectedFeilv.getType() == 2) {
						if (selectedFeilv.getYsf() == 1) {
							opeMode = EnumClass.TYPE_OPEMODE.TYPE_NFC;
						} else if (selectedFeilv.getYsf() == 2) {
							opeMode = EnumClass.TYPE_OPEMODE.TYPE_SAC;
						} else {
							opeMode = EnumClass.TYPE_OPEMODE.TYPE_NORMAL;
						}
						// Phone and POS password come from the locally saved person record, which
						// getPerson refreshes.
						String u_phone = personDBManager.getPerson().getU_phone();
						String pos_password = personDBManager.getPerson().getPos_password();
						// For channel_type 2 the SDK login runs in mode "0", which submits the
						// order straight after login. For other channels the merchant lookup in
						// pay runs first, when a device is already bound; with no bound device,
						// login runs in mode "1", which opens the SDK device list.
						if (selectedFeilv.getChannel_type() == 2) {
							new LoginTask().execute(new String[]{u_phone, pos_password, "0"});
						} else {
							PosDeviceInfo posDeviceInfo = PaySdkEnvionment.getCurBindDevice(u_phone);
							if (posDeviceInfo == null) {
								new LoginTask().execute(new String[]{u_phone, pos_password, "1"});
							} else {
								pay(money, posDeviceInfo);
							}
						}

					}
				}
			}
			break;
		}
		// Same checks as confirm, but it always uses the phone's own NFC mode. For channel types
		// other than 2, pay is called even when no device is bound, and requestPayment then sends
		// empty termId and posId.
		case R.id.btn_nfc: { // NFC
			if (selectedFeilv == null) {
				getFeilv();
			} else {
				String money = etMoney.getText().toString();
				if (money.equals("") || money.equals("0.") || money.equals("0.00")) {
					ToastUtils.showToast(getApplicationContext(), "请输入金额");
				} else {
					opeMode = EnumClass.TYPE_OPEMODE.TYPE_MOBILE_NFC;
					String u_phone = personDBManager.getPerson().getU_phone();
					String pos_password = personDBManager.getPerson().getPos_password();
					if (selectedFeilv.getChannel_type() == 2) {
						new LoginTask().execute(new String[]{u_phone, pos_password, "0"});
					} else {
						PosDeviceInfo posDeviceInfo = PaySdkEnvionment.getCurBindDevice(u_phone);
						pay(money, posDeviceInfo);
					}
				}
			}
			break;
		}
		// When isCheck isn't 2 the user picks a city by hand. When it is 2, location services are
		// only checked if no coordinates are known yet.
		case R.id.ll_location: {
			if (isCheck != 2) {
                Intent intent = new Intent(getApplicationContext(), ChooseCityActivity.class);
                startActivityForResult(intent, REQUEST_CHOOSE_CITY);
			} else {
				if( lat.equals("") || lng.equals("") ){
					checkLocationService();
				}
			}
			break;
		}
		// Both the terms text and the help icon open the insurance terms, and only once getBaoxian
		// has supplied a non-empty URL.
		case R.id.tv_xieyi:
		case R.id.img_how: {
			//显示保险条款
            if (baoxianBean != null && !TextUtils.isEmpty(baoxianBean.getInsurance_url())) {
                Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                intent.putExtra("title", "保险条款");
                intent.putExtra("url", baoxianBean.getInsurance_url());
                startActivity(intent);
            }
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Sent as "type" with the merchant request: 1 while location is automatic, 2 once a city has
	 * been picked by hand. It never goes back to 1.
	 */
	private int locationType = 1;

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// After a card is added, both the bound card and the list of cards that can be bound are
		// reloaded, so the row and the chooser match.
		case 22: {
			if (resultCode == RESULT_OK) {
				/*重新获取已绑定信用卡*/
				getSkBank();
				/*重新获取商户可绑定收款银行卡*/
				getS();
			}
			break;
		}
		// A chosen city replaces province, city and both coordinates, so later merchant requests
		// use the city's coordinates instead of the device's.
		case REQUEST_CHOOSE_CITY: {
			if (resultCode == RESULT_OK) {
				CityBean cb = (CityBean) data.getSerializableExtra("cityBean");
				province = cb.getProvince();
				city = cb.getName();
				topRight.setText(cb.getName());
				lng = cb.getLongitude();
				lat = cb.getLatitude();
				locationType = 2;
			}
			break;
		}
		// Runs on any result, because the settings screen returns no useful result code;
		// initLocation rechecks the state itself.
		case REQUEST_LOCATION_SETTINGS: {
			initLocation();
			break;
		}
		// 906 is the request code used when opening YajinVipActivcity from the 202 replies.
		// Success reloads the user record and the fee channels.
		case 906:
			if (resultCode == RESULT_OK) {
				getPerson();
				getFeilv();
			}
			break;
		}
	}

	/**
	 * 设置Ui显示
	 */
	private void setUi() {
		// Adjusts the controls to the channel type and fills in the fee and payout for the current
		// amount. It does nothing until a channel is selected.
		if (selectedFeilv == null) {
			return;
		}
		// Type 1, the web checkout, uses the server label and the bank card row, and has no NFC
		// button or location row.
		if (selectedFeilv.getType() == 1) {
			btnNfc.setVisibility(View.GONE);
			btnConfirm.setText(buttonMsg);
            rlBank.setVisibility(View.VISIBLE);
			llLocation.setVisibility(View.GONE);
		} else {
			btnConfirm.setText("开始连接");
            rlBank.setVisibility(View.GONE);
			// For ysf 1 or 2 the reader mode is fixed by the channel, so the NFC button is hidden
			// and a hint image is shown instead.
			if (selectedFeilv.getYsf() == 1 || selectedFeilv.getYsf() == 2) {
				btnNfc.setVisibility(View.GONE);
				imgNfcTishi.setVisibility(View.VISIBLE);
			} else {
				if (mAdapter != null) {
					btnNfc.setVisibility(View.VISIBLE);
				} else {
					btnNfc.setVisibility(View.GONE);
				}
				imgNfcTishi.setVisibility(View.GONE);
			}
			// The location row is shown only for channel_type 1.
			if (selectedFeilv.getChannel_type() == 1) {
				llLocation.setVisibility(View.VISIBLE);
			} else{
				llLocation.setVisibility(View.GONE);
			}
        }

		// Only "", "0." and "0.00" count as no amount. They show a zero fee and a 0.00 payout
		// without parsing the text.
		String money = etMoney.getText().toString();
		if( money.equals("") || money.equals("0.") || money.equals("0.00") ){
			String hint = String.format(getResources().getString(R.string.shoukuan_shouxufei), "" + decimalFormat.format(0));
			tvShouxufei.setText(hint);
			tvDaozhang.setText("0.00");
		}else{
			// The insurance row appears only when the switch is 1, the amount is strictly above
			// min_amount and the channel isn't type 1. submitOrder and buildPayExtra read this
			// visibility to decide insurance.
			if( baoxianBean != null ){
				if( baoxianBean.getUse_insurance() == 1 ){ //请求判断保险开关
					if( Double.parseDouble(money) > Double.parseDouble(baoxianBean.getMin_amount())){ //判断请求最小金额
						if( selectedFeilv.getType() == 1 ){
							llBxXieyi.setVisibility(View.GONE);
						}else{
							llBxXieyi.setVisibility(View.VISIBLE); //显示保险说明框
						}
					}else{
						llBxXieyi.setVisibility(View.GONE);
					}
				}else{
					llBxXieyi.setVisibility(View.GONE); //开关未开启 不显示
				}
			}else{
				llBxXieyi.setVisibility(View.GONE);
			}
			String temp = getResources().getString(R.string.shoukuan_shouxufei);
			String rate = selectedFeilv.getFee();
			double g = Double.parseDouble(money);
			// A fee is charged only when the rate isn't the string "0" and the amount is at least
			// 10. Otherwise the fee is 0 and the payout text is also set to 0.00.
			if( !rate.equals("0") && g >= 10){
				/*单笔费率*/
				double fix = Double.parseDouble(selectedFeilv.getFixed());
				// The rate is a percentage. The rate times the amount is rounded up to a whole
				// number, divided by 100, and the fixed fee is added. For example, rate "0.6",
				// amount 1000 and fixed "3" give ceil(600)/100 + 3 = 9.00, so the payout is
				// 991.00.
				double hh = Math.ceil(Double.parseDouble(rate) * (g))/100 + fix;
				String hint1 = String.format(temp, "" + decimalFormat.format(hh));
				tvShouxufei.setText(hint1);
				double hhhh = g - hh;
				tvDaozhang.setText("" + decimalFormat.format(hhhh));
			}else{
				String hint1_1 = String.format(temp, "" + decimalFormat.format(0));
				tvShouxufei.setText(hint1_1);
				tvDaozhang.setText("0.00");
			}
			// The bank row is set again by type here, because the amount branch can run after
			// other code has changed it.
			if (selectedFeilv.getType() == 1) {
				rlBank.setVisibility(View.VISIBLE);
			} else if (selectedFeilv.getType() == 2){
				rlBank.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取费率通道
	 */
	public void getFeilv() {
		// Loads the fee channels for this collection type. It also sets buttonMsg, isCheck and the
		// NFC button label, and chooses a default channel.
		String url = AppConstants.FEILV_URL + session + "&type=" + shoukuanBean.getType();
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {

			@Override protected void onSuccess(Object response) {
				handleResponse((String) response);
			}

			protected void handleResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int ec = json.getInt("ec");
					if (ec == 200) {
						// Cleared only on ec 200, so a failed reload keeps the old list on screen.
						feilvList.clear();
						JSONObject data = json.getJSONObject("data");
						JSONArray no2 = data.getJSONArray("data");
						buttonMsg = data.getString("buttonMsg");
						isCheck = data.getInt("is_check");
						String btn_NFC = data.getString("NFCButton"); // NFC按钮名称
						for (int i = 0; i < no2.length(); i++) {
							Gson gson = new Gson();
							FeilvBean bean = gson.fromJson(no2.get(i).toString(), FeilvBean.class);
							// When several channels are flagged as checked, the last one wins.
							// When none are, selectedFeilv keeps whatever it held before.
							if (bean.isChecked() == 1) { // 默认选中对象
								selectedFeilv = bean;
							}
							feilvList.add(bean);
						}
						// The adapter is created once, on the first success. Later loads only tell
						// it that the shared list has changed.
						if (feilvAdapter == null) {
							feilvAdapter = new Feilv2Adapter(feilvList, ShoukuanNewActivity.this);
							lvFeilv.setAdapter(feilvAdapter);
						} else {
							feilvAdapter.notifyDataSetChanged();
						}
						// An empty NFCButton label hides the button. Otherwise it is shown only on
						// devices with NFC, and it takes the server label.
						if (btn_NFC.equals("")) {
							btnNfc.setVisibility(View.GONE);
						} else {
							if (mAdapter == null) {
								btnNfc.setVisibility(View.GONE);
							} else {
								btnNfc.setVisibility(View.VISIBLE);
							}
							btnNfc.setText(btn_NFC);
						}
						// Runs after the new list and flags are in place, so the controls match
						// the channel that is now selected.
						setUi();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}

			@Override public void onStart() {
				super.onStart();
				progressLayout.showProgress();
			}

			@Override public void onFinish() {
				super.onFinish();
				progressLayout.hideProgress();
			}
		});
	}

	/**
	 * 获取已绑定收款信用卡
	 */
	public void getSkBank() {
		// Loads the card already bound for web checkout. Success stores it as selectedBank and
		// shows the change hint; any other ec shows the bind prompt instead.
		String url = AppConstants.SK_BANK_URL + session;
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {

			@Override protected void onSuccess(Object response) {
				handleResponse((String) response);
			}

			protected void handleResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int ec = json.getInt("ec");
					if (ec == 200) {
                        JSONObject data = json.getJSONObject("data");
                        Gson gson = new Gson();
                        selectedBank = gson.fromJson(data.toString(), SkBankBean.class);
                        tvZhifuBank.setText("支付信用卡：" + selectedBank.getBankName() + "（" + selectedBank.getEndCard() + "）");
                        tvChange.setVisibility(View.VISIBLE);
                    }else{
                        tvZhifuBank.setText("点击绑定信用卡");
                        tvChange.setVisibility(View.GONE);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
		});
	}

	/**
	 * 获取商户可绑定收款信用卡
	 */
	public void getS() {
		// Refills bankList with the cards the merchant may bind and marks the first as checked.
		// The list is only cleared on ec 200.
		String url = AppConstants.SK_BANK_LIST_URL + session;
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {

			@Override protected void onSuccess(Object response) {
				handleResponse((String) response);
			}

			protected void handleResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int ec = json.getInt("ec");
					if (ec == 200) {
						bankList.clear();
						JSONArray arr = json.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							Gson gson = new Gson();
							SkBankBean bean = gson.fromJson(arr.get(i).toString(), SkBankBean.class);
							if (i == 0) {
								bean.setCheck(true);
							} else {
								bean.setCheck(false);
							}
							bankList.add(bean);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
		});
	}

	/**
	 * 获取收款网页地址并打开
	 */
	public void getSessionId() {
		// Asks the server for a checkout page for this amount, card and channel, and opens it in
		// WebviewSKActivity. Amount, card and channel are checked again here before anything is
		// sent.
		final String money = etMoney.getText().toString();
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
		String url = AppConstants.SK_SESSION_URL + session + "&money=" + money + "&bankCard=" + selectedBank.getCard() + "&feeId=" + selectedFeilv.getId();
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {

			// The confirm button is disabled and a progress dialog is shown for the length of the
			// request, so a second tap can't start a second session.
			@Override public void onStart() {
				super.onStart();
				btnConfirm.setClickable(false);
				CommonUtils.showProgressDialog("请稍候...", ShoukuanNewActivity.this);
			}

			@Override public void onFinish() {
				super.onFinish();
				btnConfirm.setClickable(true);
				CommonUtils.dismissProgressDialog();
			}

			@Override protected void onSuccess(Object response) {
				handleResponse((String) response);
			}

			protected void handleResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int ec = json.getInt("ec");
					if (ec == 200) {
						JSONObject data = json.getJSONObject("data");
						String name = data.getString("name");
						Intent i = new Intent(getApplicationContext(), WebviewSKActivity.class);
						i.putExtra("url", data.getString("url"));
						i.putExtra("title", name);
						startActivity(i);
					} else if (ec == 202) {
						int code = json.getInt("data");
						if (code == 3 || code == 5 || code == 7) {
							PageNavigator.showEquipPopupActivity(ShoukuanNewActivity.this);
						} else if (code == 4) {
							PageNavigator.showVipPopupActivity(ShoukuanNewActivity.this);
						} else if (code == 10001) { //没交押金
							Intent i = new Intent(getApplicationContext(), YajinVipActivcity.class);
							ShoukuanNewActivity.this.startActivityForResult(i, 906);
						}
					} else {
						ToastUtils.showToast(getApplicationContext(), json.getString("em"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
		});

	}

	/**
	 * 信用卡消费（费率通道）
	 */
	public void pay(final String money, final PosDeviceInfo posDeviceInfo) {
		/*无经纬度时获取ip*/
		if (! TextUtils.isEmpty(lat) && (! TextUtils.isEmpty(lng))) {
			// Requests the merchant for this payment, first looking up the public IP when no
			// coordinates are known. Each outcome of the IP lookup, whether success, bad JSON or
			// failure, still calls requestPayment, with "" standing in for the IP when the lookup
			// fails.
			requestPayment("", money, posDeviceInfo);
		} else {
			// The service returns JavaScript of the form "var returnCitySN = {...}". Removing that
			// prefix leaves the JSON whose cip field holds the IP.
			HttpRequest.getWx("http://pv.sohu.com/cityjson?ie=utf-8", new BaseHttpRequestCallback() {
				@Override protected void onSuccess(Object response) {
					handleResponse((String) response);
				}

				protected void handleResponse(String response) {
					super.onSuccess(response);
					//处理获得的ip
					try {
						String ips = response.replace("var returnCitySN = ", "");
						JSONObject jsonObject = new JSONObject(ips);
						String ip = jsonObject.getString("cip");
						requestPayment(ip, money, posDeviceInfo);
					} catch (JSONException ex) {
						ex.printStackTrace();
						requestPayment("", money, posDeviceInfo);
					}
				}

				@Override public void onFailure(int errorCode, String msg) {
					super.onFailure(errorCode, msg);
					requestPayment("", money, posDeviceInfo);
				}
			});
		}
	}

	/**
	 * Builds the merchant request from the amount, the bound device (or empty ids when there is
	 * none), the channel code, location, and locationType. The IP is added only when the
	 * coordinates are missing.
	 */
	private void requestPayment(String ips, String money, final PosDeviceInfo posDeviceInfo) {
		String url;
		if (! TextUtils.isEmpty(lat) && (! TextUtils.isEmpty(lng))) {
			if (posDeviceInfo == null) {
				url = AppConstants.MERCHANT_URL + session + "&money=" + money + "&termId=" + "" + "&posId=" + "" + "&channel=" + selectedFeilv
						.getCode() + "&lat=" + lat + "&long=" + lng + "&pro=" + province + "&city=" + city + "&type=" + locationType;
			} else {
				url = AppConstants.MERCHANT_URL + session + "&money=" + money + "&termId=" + posDeviceInfo.getTermId() + "&posId=" + posDeviceInfo
						.getPosId() + "&channel=" + selectedFeilv.getCode() + "&lat=" + lat + "&long=" + lng + "&pro=" + province + "&city=" + city + "&type=" + locationType;
			}
		} else {
			if (posDeviceInfo == null) {
				url = AppConstants.MERCHANT_URL + session + "&money=" + money + "&termId=" + "" + "&posId=" + "" + "&channel=" + selectedFeilv
						.getCode() + "&lat=" + lat + "&long=" + lng + "&pro=" + province + "&city=" + city + "&type=" + locationType + "&IP=" + ips;
			} else {
				url = AppConstants.MERCHANT_URL + session + "&money=" + money + "&termId=" + posDeviceInfo.getTermId() + "&posId=" + posDeviceInfo
						.getPosId() + "&channel=" + selectedFeilv.getCode() + "&lat=" + lat + "&long=" + lng + "&pro=" + province + "&city=" + city + "&type=" + locationType + "&IP=" + ips;
			}
		}

        HttpRequest.get(this, url, new BaseHttpRequestCallback() {

            @Override protected void onSuccess(Object response) {
                handleResponse((String) response);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int ec = json.getInt("ec");
                    String em = json.getString("em");
                    // Success saves the merchant id and name in merchantInfo, which submitOrder
                    // passes to the SDK for channels other than type 2. It then logs in with mode
                    // "0" to submit the order.
                    if (ec == 200) {
                        JSONObject data = json.getJSONObject("data");
                        // "mcc_code": "商户mcc号",
                        data.getString("mcc_code");
                        // "merc_id": "商户id",
                        String merc_id = data.getString("merc_id");
                        // "merc_name": "商户名称"
                        String merc_name = data.getString("merc_name");
                        merchantInfo.setMerchantId(merc_id);
                        merchantInfo.setMerchantName(merc_name);

						/*测试调试控制语句*/
						String u_account = personDBManager.getPerson().getU_account();
						// For two fixed accounts, the merchant id and name are shown in a dialog
						// first, and login waits for the user to confirm.
						if( u_account.equals("13800000001") || u_account.equals("13800000002") ){
							new AlertDialog.Builder(ShoukuanNewActivity.this)
									.setTitle("提示")
									.setMessage(merc_id + merc_name)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
										String u_phone = personDBManager.getPerson().getU_phone();
										String pos_password = personDBManager.getPerson().getPos_password();
										new LoginTask().execute(new String[]{u_phone, pos_password, "0"});

									}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
								}).create().show();
						}else{
							String u_phone = personDBManager.getPerson().getU_phone();
							String pos_password = personDBManager.getPerson().getPos_password();
							new LoginTask().execute(new String[]{u_phone, pos_password, "0"});
						}
					} else if (ec == 302) {
                        JSONObject data = json.getJSONObject("data");
                        String merc_id = data.getString("merc_id");
                        String merc_name = data.getString("merc_name");
                        merchantInfo.setMerchantId(merc_id);
                        merchantInfo.setMerchantName(merc_name);

                        String hint;

                        if (isCheck != 2) {
                            hint = "手动切换";
                        } else {
                            hint = "开启定位";
                        }
                        new AlertDialog.Builder(ShoukuanNewActivity.this)
                                .setTitle("提示")
                                .setMessage(em)
                                .setPositiveButton(hint, new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
                                    if (isCheck != 2) {
                                        //选择地址
                                        Intent intent = new Intent(getApplicationContext(), ChooseCityActivity.class);
                                        ShoukuanNewActivity.this.startActivityForResult(intent,  REQUEST_CHOOSE_CITY);
                                    } else {
                                        //开启定位
                                        checkLocationService();
                                    }

                                }
                                }).setNegativeButton("确定", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {

                                    String u_phone = personDBManager.getPerson().getU_phone();
                                    String pos_password = personDBManager.getPerson().getPos_password();
                                    new LoginTask().execute(new String[]{u_phone, pos_password, "0"});
                                    dialog.dismiss();

                            }
                        }).create().show();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

			// Greys out whichever button started the flow, btnConfirm in normal mode and btnNfc
			// otherwise. onFinish restores it.
			@Override public void onStart() {
				super.onStart();
				if (opeMode == EnumClass.TYPE_OPEMODE.TYPE_NORMAL) {
					btnConfirm.setClickable(false);
					btnConfirm.setBackgroundResource(R.drawable.btn_shape_gray_coners5);
				} else {
					btnNfc.setClickable(false);
					btnNfc.setBackgroundResource(R.drawable.btn_shape_gray_coners5);
				}
			}

			@Override public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}

			@Override public void onFinish() {
				super.onFinish();
				if (opeMode == EnumClass.TYPE_OPEMODE.TYPE_NORMAL) {
					btnConfirm.setClickable(true);
					btnConfirm.setBackgroundResource(R.drawable.shape_gradient_corners5);
				} else {
					btnNfc.setClickable(true);
					btnNfc.setBackgroundResource(R.drawable.shape_gradient_corners5);
				}
			}
		});
	}

	/**
	 * 提交订单
	 */
	private void submitOrder(final String token) {
		// Creates the order on the server and hands it to the SDK with the token from login.
		// Amount and channel are checked again because this runs asynchronously after the original
		// tap.
		final String money = etMoney.getText().toString();
		if (money.equals("") || money.equals("0.") || money.equals("0.00")) {
			ToastUtils.showToast(getApplicationContext(), "请输入金额");
			return;
		}
		if (selectedFeilv == null) {
			ToastUtils.showToast(getApplicationContext(), "请选择费率通道");
			return;
		}
		// Insurance is requested only when the insurance row is visible and its box is ticked.
		int ins = 0;
		if( llBxXieyi.getVisibility() == View.VISIBLE ){
			if( cbXieyi.isChecked() ){
				ins = 1;
			}
		}
		// The contact value sent depends on the mode: 2 for the phone's NFC, 3 for reader NFC, and
		// 1 for normal and for every other mode, TYPE_SAC included.
		int contact = 1;
		if (opeMode != EnumClass.TYPE_OPEMODE.TYPE_NORMAL) {
			if (opeMode == EnumClass.TYPE_OPEMODE.TYPE_MOBILE_NFC) {
				contact = 2;
			} else if (opeMode == EnumClass.TYPE_OPEMODE.TYPE_NFC) {
				contact = 3;
			}
		}
		String url = AppConstants.SUBMIT_ORDER_URL + session + "&money=" + money + "&feeId=" + selectedFeilv.getId() + "&insurance=" + ins + "&contact=" + contact;
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {
			@Override protected void onSuccess(Object response) {
				handleResponse((String) response);
			}

			protected void handleResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int ec = json.getInt("ec");
					// Success stores the order number in preferences under "pos_no" and starts the
					// SDK payment, or interrupts the SDK if it is locked by a flow already
					// running.
					if (ec == 200) {
						JSONObject data = json.getJSONObject("data");
						String hidMerchant = data.getString("hidMerchant"); // 隐藏商户号
						String hidBusiness = data.getString("hidBusiness"); // 隐藏行业
						String pos_no = data.getString("pos_no"); // 订单号
						String d0fee = data.getString("D0Fee"); // D0费用
						String t1fee = data.getString("T1Fee"); // T1费用
						PrefUtils.putString(getApplicationContext(), "pos_no", pos_no);

						if (PaySdkEnvionment.getInstance() == null) {
							ToastUtils.showToast(getApplicationContext(), "初始化失效，请重启app");
						} else {
							if(PaySdkEnvionment.isPaySdkLocked()) {
								PaySdkEnvionment.interruptFlow();
							} else {
								IndustryInfo industryInfo = new IndustryInfo();
								industryInfo.setBizCode(selectedFeilv.getBussiness_code());
								industryInfo.setIndustryCode(selectedFeilv.getCode());
								industryInfo.setIndustryName(selectedFeilv.getCodename());
								// Channel type 2 pays as an industry T1 payment with industryInfo
								// and hides the industry according to hidBusiness. Other channels
								// pay as a merchant D0 payment with merchantInfo and hide the
								// merchant according to hidMerchant.
								if (selectedFeilv.getChannel_type() == 2) {
									PaySdkEnvionment.startPay(ShoukuanNewActivity.this, pos_no, money, opeMode, EnumClass.TYPE_GETFUND.TYPE_GETFUND_CUSTOM_INDUSTRY_T1, industryInfo, null, "", buildPayExtra(d0fee, t1fee, hidBusiness), token);
								} else {
									PaySdkEnvionment.startPay(ShoukuanNewActivity.this, pos_no, money, opeMode, EnumClass.TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_D0, null, merchantInfo, "", buildPayExtra(d0fee, t1fee, hidMerchant), token);
								}
							}
						}

					} else if (ec == 202) {
						int code = json.getInt("data");
						if (code == 3 || code == 5 || code == 7) {
							PageNavigator.showEquipPopupActivity(ShoukuanNewActivity.this);
						} else if (code == 4) {
							PageNavigator.showVipPopupActivity(ShoukuanNewActivity.this);
						} else if (code == 10001) { //没交押金
							Intent i = new Intent(getApplicationContext(), YajinVipActivcity.class);
							ShoukuanNewActivity.this.startActivityForResult(i, 906);
						}
					}
					// The server's em message is shown after every parsed reply, success included.
					ToastUtils.showToast(getApplicationContext(), json.getString("em"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override public void onStart() {
				super.onStart();
				if (opeMode == EnumClass.TYPE_OPEMODE.TYPE_NORMAL) {
					btnConfirm.setClickable(false);
					btnConfirm.setBackgroundResource(R.drawable.btn_shape_gray_coners5);
				} else {
					btnNfc.setClickable(false);
					btnNfc.setBackgroundResource(R.drawable.btn_shape_gray_coners5);
				}

				if(!isFinishing()) {
					CommonUtils.showProgressDialog("请稍候...", ShoukuanNewActivity.this);
				}
			}

			// The progress dialog closes at once, but the button comes back through message 100
			// one second later, which spaces out repeat taps.
			@Override public void onFinish() {
				super.onFinish();
				CommonUtils.dismissProgressDialog();
				handler.sendEmptyMessageDelayed(100, 1000);
			}
		});
	}

	/**合并商户及对应费率
	 * @param d0fee
	 * @param t1fee
	 * @param recommand 为"2"时隐藏行业商户
	 * */
	private String buildPayExtra(String d0fee, String t1fee, String recommand) {
		// Builds the SDK extra JSON. rcmd_merchant is always put, so the map is never empty and
		// the null branch in the return can't be reached.
		com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
		jsonObject.put("fee_d0", d0fee);
		jsonObject.put("fee_t1", t1fee);
		jsonObject.put("rcmd_merchant", 2);
		// A value of "2" adds hide_ind_merc.
		if (recommand.equals("2")) {
			/* 隐藏recommand */
			jsonObject.put("hide_ind_merc", "1");
		}
		/* is_insure 保险开关 */
		if (baoxianBean != null ) {
			/*同时开启保险总开关与用户勾选协议*/
			if (baoxianBean.getUse_insurance() == 1 && cbXieyi.isChecked() && llBxXieyi.getVisibility() == View.VISIBLE) {
				/*传递开关参数值*/
				jsonObject.put("is_insure", "1");
				jsonObject.put("insure_notify_url", baoxianBean.getNotify_url());
			}
		}
		return jsonObject.size() == 0 ? null : jsonObject.toString();
	}

	/**
	 * 获取保险文章连接
	 */
	public void getInsuranceArticle() {
		// Loads the insurance text shown under the amount and stores article_url. The icon beside
		// the text is hidden when the text is empty.
		String url = AppConstants.INSURANCE_ARTICLE_URL + session;
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {
			@Override protected void onSuccess(Object response) {
				handleResponse((String) response);
			}

			protected void handleResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int ec = json.getInt("ec");
					if (ec == 200) {
						JSONObject data = json.getJSONObject("data");
						articleUrl = data.getString("article_url");
						String insurance_text = data.getString("insurance_text"); // 保险文案
						tvBaoxian.setText(insurance_text);
						if (TextUtils.isEmpty(insurance_text)) {
							img.setVisibility(View.GONE);
						} else {
							img.setVisibility(View.VISIBLE);
						}

						data.getString("ysf_pay_img");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
		});
	}

	/**
	 * 用户信息
	 */
	public void getPerson() {
		// Fetches the user record and saves it through personDBManager. The confirm, NFC and
		// dialog handlers later read phone, password and account from that saved copy, not from
		// this response.
		String url = AppConstants.PERSON_INFO_URL + session;
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {
			@Override protected void onSuccess(Object response) {
				handleResponse((String) response);
			}

			protected void handleResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int ec = json.getInt("ec");
					if (ec == 200) {
						JSONObject data = json.getJSONObject("data");
						Gson gson = new Gson();
						PersonBean bean = gson.fromJson(data.toString(), PersonBean.class);
						personDBManager.savePerson(bean);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
		});

	}

	/**
	 * 获取保险说明
	 */
	public void getBaoxian() {
		// Loads the insurance settings into baoxianBean, sets the terms text and amount, and uses
		// index_chose to decide whether the box starts ticked (1 ticks it).
		String url = AppConstants.INSURANCE_INFO_URL + session + "&type=" + 1;
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {
			@Override protected void onSuccess(Object response) {
				handleResponse((String) response);
			}

			protected void handleResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					int ec = json.getInt("ec");
					if (ec == 200) {
						JSONObject data = json.getJSONObject("data");
						Gson gson = new Gson();
						baoxianBean = gson.fromJson(data.toString(), BaoxianBean.class);
						tvXieyi.setText(baoxianBean.getRet_msg());

						if (!TextUtils.isEmpty(baoxianBean.getInsurance_amount())) {
							tvBxmoney.setText(baoxianBean.getInsurance_amount());
						}
						if (baoxianBean.getIndex_chose() == 1) { //判断默认选中
							cbXieyi.setChecked(true);
						} else {
							cbXieyi.setChecked(false);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
		});
	}

	/**
	 * Logs in to the SDK off the main thread. The params are phone, POS password and a mode
	 * string. onPostExecute receives the User and either submits the order or opens the device
	 * list.
	 */
	public class LoginTask extends AsyncTask {

		/**
		 * Set from the third parameter during login. When the SDK isn't initialised it stays "0",
		 * but code -3 then routes to MainActivity before the mode is used.
		 */
		private String mode = "0"; // "0" - 登录后下单 其他 - 登录后选择设备

		@Override protected Object doInBackground(Object... params) {
			return login((String[]) params);
		}

		@Override protected void onPostExecute(Object result) {
			onLoginResult((User) result);
		}

		/**
		 * Greys out the button matching opeMode before login starts. onLoginResult restores it
		 * whatever the outcome is.
		 */
		@Override protected void onPreExecute() {
			super.onPreExecute();
			if (opeMode == EnumClass.TYPE_OPEMODE.TYPE_NORMAL) {
				btnConfirm.setClickable(false);
				btnConfirm.setBackgroundResource(R.drawable.btn_shape_gray_coners5);
			} else {
				btnNfc.setClickable(false);
				btnNfc.setBackgroundResource(R.drawable.btn_shape_gray_coners5);
			}
		}

		public User login(String... param) {
			NetInterface sdkManager = PaySdkEnvionment.getNetInterfaceController();
			// Without an SDK network controller, a User with code -3 is returned instead of
			// logging in.
			if(sdkManager == null) {
				User user = new User();
				user.setSuccess(false);
				user.setCode(-3);
				user.setMsg("PaySdk未初始化.");
				return user;
			}
			mode = param[2];
			return sdkManager.login(param[0], param[1]);
		}

		/**
		 * Code 0 continues the flow with the token. Null or -1 means a login error, 910 shows the
		 * account error with its code, and -3 returns to MainActivity with clear-top flags. Any
		 * other code shows the SDK message.
		 */
		public void onLoginResult(User u) {
			if (opeMode == EnumClass.TYPE_OPEMODE.TYPE_NORMAL) {
				btnConfirm.setClickable(true);
				btnConfirm.setBackgroundResource(R.drawable.shape_gradient_corners5);
			} else {
				btnNfc.setClickable(true);
				btnNfc.setBackgroundResource(R.drawable.shape_gradient_corners5);
			}
			if (u == null || u.code == -1) {
				ToastUtils.showToast(getApplicationContext(), "登录异常，请重新尝试");
			} else if (u.code == 0) {
				String token = u.getToken();
				// Mode "0" submits the order. Any other mode opens the SDK device list, unless the
				// SDK is locked, in which case the running flow is interrupted.
				if (mode.equals("0")) {
					submitOrder(token);
				} else {
					if(PaySdkEnvionment.isPaySdkLocked()) {
						PaySdkEnvionment.interruptFlow();
					}
					else {
						PaySdkEnvionment.pushToDeviceList(ShoukuanNewActivity.this, token);
					}
				}
			} else if ( u.code == 910 ) {
				ToastUtils.showToast(getApplicationContext(), "账户异常,请联系客服,错误码:" + u.code);
			} else if ( u.code == -3 ) {
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				ToastUtils.showToast(getApplicationContext(), u.getMsg());
			}
		}
	}

	private Handler handler;
	/**
	 * Runs on the main thread, which created it in onCreate, so the geocoding thread and delayed
	 * posts can update views through it.
	 */
	private class ResultHandler extends Handler {
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// Posted one second after submitOrder finishes, to re-enable the button that started
			// the flow.
			case 100: {
				if (opeMode == EnumClass.TYPE_OPEMODE.TYPE_NORMAL) {
					btnConfirm.setClickable(true);
					btnConfirm.setBackgroundResource(R.drawable.shape_gradient_corners5);
				} else {
					btnNfc.setClickable(true);
					btnNfc.setBackgroundResource(R.drawable.shape_gradient_corners5);
				}
				break;
			}
			// The city comes from the reverse geocode in initLocation.
			case 1112: {
				topRight.setText(city);
				break;
			}
			case 1113:
                topRight.setText("定位失败");
				break;
			// Posted when geocoding returns no address or throws.
			case 1114:
                topRight.setText("已定位");
				break;
			// Focuses the amount field and forces the soft keyboard open.
			case 121: {
				etMoney.setFocusable(true);
				etMoney.setFocusableInTouchMode(true);
				etMoney.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(etMoney, InputMethodManager.SHOW_FORCED);
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				break;
			}
			default:
				break;
			}
		}
	}

}
