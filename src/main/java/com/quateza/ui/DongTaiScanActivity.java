/*
 * Shows a payment QR code for an amount the user types and mirrors it on a Bluetooth device driven
 * by swiperController. onCreate reads the session, registers this activity as the controller's
 * listener and starts two background requests: one for the save-popup template and one for
 * accepted device names. It then opens the amount dialog. Confirming the amount opens
 * QrCodeActivity for a result. Its return calls loadPayTypes, which draws the selected type and
 * then enables Bluetooth, scans or connects, and pushes the QR text to the device. A 60 s timer
 * reloads the selected type's code; money, session, selectedPayType, connectState, scanning and
 * autoReconnect are shared by the UI, network and device callbacks.
 */
package com.quateza.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.melvelia.ky.kayou.DQBleDevice;
import com.melvelia.ky.kayou.DQSwiperController;
import com.melvelia.ky.kayou.DQSwiperControllerListener;
import com.quateza.adapter.ScanTypeAdapter;
import com.quateza.bean.DtqrBean;
import com.quateza.bean.QRBean;
import com.quateza.jiujiu.R;
import com.quateza.qrcode.QrCodeActivity;
import com.quateza.utils.AppConstants;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.QrCodeUtils;
import com.quateza.utils.ScreenshotUtils;
import com.quateza.utils.TextStateUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomPopWindow;
import com.quateza.views.ProgressLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is both the click listener and the swiperController listener, so device callbacks
 * read and write the same fields as the network callbacks.
 */
public class DongTaiScanActivity extends BaseWhiteActivity implements OnClickListener, DQSwiperControllerListener {

	private ImageView backView, iconView, qrView, popQrView;// 返回按钮，交易图标，二维码图片，弹窗中的二维码图片
	private LinearLayout saveLayout;// 需要保存为图片的排版布局
	private TextView titleText, nameText, moneyText, setMoneyView, savePicView, m2InfoText;// 标题，交易名称，金额，修改金额按钮，保存图片按钮，M2设备状态
	private ListView payTypeListView;// 交易类型列表
	private ProgressLinearLayout progressLayout;// 加载框，进度条排版布局
	private ScanTimer countDownTimer;// 计时器

	private List<DtqrBean> payTypes = new ArrayList<>();// 交易类型实体类
	private Bitmap qrBitmap;// 二维码图片
	private String money = "";// 交易金额
	private QRBean qrInfo = null;// 扫码区域排版模板实体类
	/**
	 * Decoded by the save-popup worker thread and put into popQrView when message 0xDE's sibling
	 * 0x73 reaches uiHandler.
	 */
	private Bitmap popQrBitmap = null;
	private CustomPopWindow popWindow = null;// 弹出的扫码区域排版
	private ScanTypeAdapter payTypeAdapter = null;// 交易列表适配器
	private String session, tempPicPath;// 登陆session,二维码临时图片路径

	private DtqrBean selectedPayType = null;// 选择的交易方式

	public DQSwiperController swiperController;// M2控制器
	private ArrayList<BluetoothDevice> bluetoothDevices = new ArrayList<BluetoothDevice>();// 蓝牙设备列表
	private int connectState = 0;// 连接状态值，2=连接成功，3=连接失败或断开连接
	private boolean scanning = false;// 是否正在搜索设备
	private String[] deviceNames = new String[] {};// 可连接的M2设备名称列表

	/**
	 * Request codes that let onActivityResult tell the Bluetooth-enable prompt from the return of
	 * QrCodeActivity.
	 */
	private final int REQUEST_ENABLE_BLUETOOTH = 0x7f;
	private final int REQUEST_SCAN_QR = 0x80;
	
	/**
	 * Created on the main thread with the no-argument constructor, so worker threads post here to
	 * touch views. 0xDE shows the pay QR, 0x73 finishes the save popup, and any other code, such
	 * as 0x70 from showPayType, toasts a failure.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0xDE) {
				// 二维码生成成功
				qrView.setImageBitmap(qrBitmap);
			} else if (msg.what == 0x73) {	
				// 保存二维码
				String tempPath = AppConstants.cameraDir + "ewm_" + System.currentTimeMillis() + ".png";
				// The bitmap is placed before saveLayout is written to the file, so the saved
				// picture includes the QR code.
				popQrView.setImageBitmap(popQrBitmap);
				ScreenshotUtils.saveViewToFile(DongTaiScanActivity.this, saveLayout, new File(tempPath));
				ToastUtils.showToast(getApplicationContext(), "保存成功，保存地址为"+tempPath);
				popWindow.dismiss();
			} else {
				ToastUtils.showToast(getApplicationContext(), "生成二维码失败");
			}

			// Every message except 0x73, success or failure, deletes the file at tempPicPath, so
			// each pay QR bitmap must be decoded from that file before its message is sent.
			if (msg.what != 0x73) {
				File picFile = new File(tempPicPath);
				if (picFile.exists()) {
					picFile.delete();
				}
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dtscan);
		// 60000 ms in total with 1000 ms ticks. onTick does nothing, so only the finish at 60 s
		// has an effect.
		countDownTimer = new ScanTimer(60 * 1000, 1000);
		// Read once here and appended to every request URL below.
		session = PrefUtils.getString(this, "session");
		// The controller is a shared instance; registering here and unRegister in onDestroy
		// bracket this screen's use of it.
		swiperController = DQSwiperController.getInstance(getApplicationContext());
		swiperController.setDCSwiperControllerListener(this);
		// initViews must come first because every network and device callback writes to these
		// views.
		initViews();
		// Both requests only store their results. If the device-name reply has not arrived when
		// loadPayTypes succeeds, deviceNames is still empty and the Bluetooth step is skipped for
		// that load.
		requestQrInfo();
		loadDeviceNames();
		showAmountDialog(1);
	}

	private void initViews() {
		progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
		
		backView = (ImageView) findViewById(R.id.top_back);
		titleText = (TextView) findViewById(R.id.top_title);
		titleText.setText(getIntent().getStringExtra("title"));
		
		payTypeListView = (ListView) findViewById(R.id.lv_type);
		iconView = (ImageView) findViewById(R.id.img_icon);
		nameText = (TextView) findViewById(R.id.tv_name);
		moneyText = (TextView) findViewById(R.id.tv_money);
		qrView = (ImageView) findViewById(R.id.img_erweima);
		setMoneyView = (TextView) findViewById(R.id.tv_setMoney);
		savePicView = (TextView) findViewById(R.id.tv_savePic);
		m2InfoText = (TextView) findViewById(R.id.tv_m2_info);
		
		backView.setOnClickListener(this);
		setMoneyView.setOnClickListener(this);
		savePicView.setOnClickListener(this);
		payTypeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Id "4" opens QrCodeActivity with the current amount instead of requesting a new
				// code. It is not started for a result, so coming back does not reload the types.
				DtqrBean tappedType = payTypes.get(position);
				if (tappedType.getId().equals("4")) {
					Intent intent = new Intent(getApplicationContext(), QrCodeActivity.class);
					intent.putExtra("money", money);
					intent.putExtra("title", tappedType.getWay());
					startActivity(intent);
				}else {
					// The tapped type becomes the selection at once; a successful reply to
					// loadPayTypeDetail then replaces it with the server's index entry.
					selectedPayType = tappedType;
					loadPayTypeDetail("" + selectedPayType.getId());
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hides the keyboard, stops any scan and disconnects before finishing. Unlike the top back
		// button, no result is set, so the caller gets no amount this way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			if (scanning) {
				scanning = false;
				swiperController.stopScan();
			}
			if (swiperController.isConnected()) {
				swiperController.disconnectDevice();
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// The current amount goes back to the caller with RESULT_OK even if it is still empty.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("money", money);
			setResult(RESULT_OK, returnIntent);
			if (scanning) {
				scanning = false;
				swiperController.stopScan();
			}
			if (swiperController.isConnected()) {
				swiperController.disconnectDevice();
			}
			finish();
			break;

		case R.id.tv_setMoney:
			// Mode 2 can be cancelled freely and, on confirm, reloads the selected type with the
			// new amount instead of reopening the scanner.
			showAmountDialog(2);
			break;

		case R.id.tv_savePic:
			showSavePopup();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Reached after the user answers the enable prompt started in loadPayTypes; these branches
		// repeat the ones there.
		case REQUEST_ENABLE_BLUETOOTH:
			if (resultCode == RESULT_OK) {
				// 同意开启蓝牙
				if (connectState == 1 && bluetoothDevices.size() > 0) {
					swiperController.connectDevice(bluetoothDevices.get(0).getAddress(), 10);
				} else if (connectState == 2) {
					m2InfoText.setText("M2设备已连接");
					swiperController.getShowQRCodeText(DongTaiScanActivity.this, selectedPayType.getText(),
							selectedPayType.getUrl(), 60);
				} else {
					m2InfoText.setText("打开M2设备，连接成功收款二维码即可显示在设备屏幕上");
					bluetoothDevices.clear();
					scanning = true;
					// Matches arrive in onDeviceListRefresh, and onDeviceScanStopped runs when the
					// scan ends.
					swiperController.startScan(null, 10);
				}

				// The status text is shown when Bluetooth was turned on and hidden when the user
				// declined.
				TextStateUtils.setTextState(m2InfoText, TextStateUtils.DisplayState.STATE_SHOW, 2000);
			} else {
				TextStateUtils.setTextState(m2InfoText, TextStateUtils.DisplayState.STATE_HIDDEN, 2000);
			}
			break;
		case REQUEST_SCAN_QR:
			// Any result from the scanner, including cancel, loads with an empty type parameter;
			// the reply's index entry then becomes the selection.
			loadPayTypes("");
			break;
		default:
			break;
		}
	}

	/**
	 * Mode 1 is the first, mandatory prompt that leads to the scanner. Mode 2 edits the amount for
	 * the current selection.
	 */
	private void showAmountDialog(final int mode) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);// 自定义对话框
		View dialogView = View.inflate(this, R.layout.dialog_edit, null);
		final EditText amountEdit = (EditText) dialogView.findViewById(R.id.et_money);
		TextView cancleView = (TextView) dialogView.findViewById(R.id.tv_cancle);
		TextView confirmView = (TextView) dialogView.findViewById(R.id.tv_confirm);

		final AlertDialog dialog = builder.create();
		// In mode 1 the dialog cannot be dismissed by back or an outside touch, and the keyboard
		// is forced up with focus in the field.
		if (mode == 1) {
			dialog.setCancelable(false);
			// 设置EditText可获取焦点
			amountEdit.setFocusable(true);
			amountEdit.setFocusableInTouchMode(true);
			amountEdit.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(amountEdit, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}

		confirmView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getCurrentFocus() != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(amountEdit.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
				}
				// Only an empty string is rejected here; the TextWatcher below limits the shape of
				// the number.
				String inputMoney = amountEdit.getText().toString();
				if (inputMoney.equals("")) {
					ToastUtils.showToast(getApplicationContext(), "请输入金额");
					return;
				}
				// money is updated before the mode checks, so in mode 2 with no selection the new
				// amount is kept while the dialog stays open.
				money = inputMoney;
				if (mode == 1) {
					// Started for a result so that its return, through REQUEST_SCAN_QR, triggers
					// loadPayTypes.
					Intent intent = new Intent(getApplicationContext(), QrCodeActivity.class);
					intent.putExtra("money", money);
					intent.putExtra("title", "扫一扫");
					startActivityForResult(intent, REQUEST_SCAN_QR);
				} else {
					if (selectedPayType == null) {
						return;
					}
					loadPayTypeDetail(selectedPayType.getId());
				}

				dialog.dismiss();
			}
		});

		cancleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancelling the first prompt leaves the screen, releasing the device the same way
				// the back paths do.
				if (mode == 1) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (getCurrentFocus() != null && imm.isActive()) {
						imm.hideSoftInputFromWindow(amountEdit.getWindowToken(),
								InputMethodManager.RESULT_UNCHANGED_SHOWN);
					}
					if (scanning) {
						scanning = false;
						swiperController.stopScan();
					}
					if (swiperController.isConnected()) {
						swiperController.disconnectDevice();
					}
					finish();
				}
			}
		});

		// 限制金额格式：小数点后最多两位，无小数点时最多五位
		amountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(".")) {
					// Example: in "12.345" the dot is at index 2 and the length is 6, so 6-1-2=3 >
					// 2 and the text is cut to index 2+3, giving "12.34". Each setText re-enters
					// this watcher with the shortened text, which then passes.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						amountEdit.setText(s);
						amountEdit.setSelection(s.length());
					}
				}
				// substring(0) is the whole trimmed text, so only a lone "." matches. It becomes
				// "0." with the cursor after the dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					amountEdit.setText(s);
					amountEdit.setSelection(2);
				}

				// A leading zero may only be followed by a dot, so "05" is cut back to "0" while
				// "0.5" is kept.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						amountEdit.setText(s.subSequence(0, 1));
						amountEdit.setSelection(1);
					}
				}
				String content = s.toString();
				// Without a dot, at most five characters are kept: "123456" becomes "12345".
				if (!content.contains(".")) {
					if (content.length() > 5) {
						String finalString = content.subSequence(0, 5).toString();
						amountEdit.setText(s.subSequence(0, 5));
						amountEdit.setSelection(finalString.length());
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The view is attached to the already created dialog just before it is shown.
		dialog.setView(dialogView);
		dialog.show();
	}

	/**
	 * Loads the template for the save popup. showSavePopup refuses to open while qrInfo is null,
	 * so a failed or pending request leaves saving unavailable.
	 */
	private void requestQrInfo() {
		HttpRequest.get(this, AppConstants.scanCompanyEwmUrl + session, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object r) {
				String result = (String) r;
				parseQrInfo(result);
			}

			protected void parseQrInfo(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// Replies carry ec as status, where 200 is success, and em as the message. A
					// JSONException is only logged.
					int code = object.getInt("ec");
					String msg = object.getString("em");
					if (code == 200) {
						JSONObject data = object.getJSONObject("data");
						Gson gson = new Gson();
						qrInfo = gson.fromJson(data.toString(), QRBean.class);
					} else {
						ToastUtils.showToast(getApplicationContext(), msg);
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
	 * Builds the URL from session, money and the type id, with no encoding of the values. On ec
	 * 200 the list is refilled from "other", "index" becomes the selection and is drawn, and then
	 * the device step runs.
	 */
	private void loadPayTypes(String payWay) {
		HttpRequest.get(this, AppConstants.scanCreateEwmUrl + session + "&money=" + money + "&type=" + payWay,
				new BaseHttpRequestCallback() {

					@Override
					protected void onSuccess(Object r) {
						String result = (String) r;
						parseQrInfo(result);
					}

					protected void parseQrInfo(String result) {
						try {
							JSONObject object = new JSONObject(result);
							int code = object.getInt("ec");
							if (code == 200) {
								// The adapter is created once with payTypes and later only
								// notified, so the list is cleared and refilled rather than
								// replaced.
								payTypes.clear();
								JSONObject data = object.getJSONObject("data");
								JSONObject index = data.getJSONObject("index");
								Gson gson = new Gson();
								selectedPayType = gson.fromJson(index.toString(), DtqrBean.class);
								JSONArray array = data.getJSONArray("other");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object2 = array.getJSONObject(i);
									DtqrBean type = gson.fromJson(object2.toString(), DtqrBean.class);
									payTypes.add(type);
								}
								showPayType(selectedPayType);
								if (payTypeAdapter == null) {
									payTypeAdapter = new ScanTypeAdapter(payTypes, getApplicationContext());
									payTypeListView.setAdapter(payTypeAdapter);
								} else {
									payTypeAdapter.notifyDataSetChanged();
								}

								// The device step needs a non-empty deviceNames, which means the
								// name request has already succeeded.
								if (!(deviceNames.length == 0)) {
									// 存在可连接的M2设备名称
									BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
									if (bluetoothAdapter != null) {
										// With Bluetooth off, the system prompt is shown and
										// onActivityResult continues with the same three branches.
										if (!bluetoothAdapter.isEnabled()) {
											Intent enableBluetooth = new Intent(
													BluetoothAdapter.ACTION_REQUEST_ENABLE);
											startActivityForResult(enableBluetooth, REQUEST_ENABLE_BLUETOOTH);
										} else {
											// 判断M2控制器是否为空
											if (swiperController != null) {
												// Connect to the first matched device, re-show the
												// QR if already connected, or otherwise start a
												// fresh scan.
												if (connectState == 1 && bluetoothDevices.size() > 0) {
													swiperController.connectDevice(
															bluetoothDevices.get(0).getAddress(), 10);
												} else if (connectState == 2) {
													m2InfoText.setText("M2设备已连接");
													swiperController.getShowQRCodeText(DongTaiScanActivity.this,
															selectedPayType.getText(), selectedPayType.getUrl(), 60);
												} else {
													m2InfoText.setText("打开M2设备，连接成功收款二维码即可显示在设备屏幕上");
													bluetoothDevices.clear();
													scanning = true;
													swiperController.startScan(null, 10);
												}
												TextStateUtils.setTextState(m2InfoText,
														TextStateUtils.DisplayState.STATE_SHOW, 2000);
											}
										}
									}
								} else {
									TextStateUtils.setTextState(m2InfoText, TextStateUtils.DisplayState.STATE_HIDDEN,
											2000);
								}
							} else {
								// optString is used, so a reply without em shows an empty toast
								// instead of throwing.
								ToastUtils.showToast(getApplicationContext(), object.optString("em"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showToast(getApplicationContext(), "生成二维码失败");
						}

					}

					@Override
					public void onFailure(int errorCode, String msg) {
						super.onFailure(errorCode, msg);
					}

					@Override
					public void onStart() {
						super.onStart();
						// The progress overlay wraps only this request; the other requests run
						// without it.
						progressLayout.showProgress();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						progressLayout.hideProgress();
					}

				});

	}

	/**
	 * Fills deviceNames with the Bluetooth names accepted for connection. On a non-200 code or a
	 * parse error, the previous array, initially empty, is kept.
	 */
	private void loadDeviceNames() {
		HttpRequest.get(this, AppConstants.m2MposListUrl + session, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object t) {
				String result = (String) t;
				parseDeviceNames(result);
			}

			protected void parseDeviceNames(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("ec");
					String msg = object.getString("em");

					if (code == 200) {
						JSONArray array = object.getJSONArray("data");
						// A new array replaces the old one, sized to the reply, before it is
						// filled.
						deviceNames = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							deviceNames[i] = array.getString(i);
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

	/**
	 * Same request and list handling as loadPayTypes, but with no progress overlay and no scan or
	 * connect step. It serves item taps, amount changes and the timer; showPayType still pushes to
	 * the device when already connected.
	 */
	private void loadPayTypeDetail(String payWay) {
		HttpRequest.get(this, AppConstants.scanCreateEwmUrl + session + "&money=" + money + "&type=" + payWay,
				new BaseHttpRequestCallback() {

					@Override
					protected void onSuccess(Object t) {
						String result = (String) t;
						parseDetail(result);
					}

					protected void parseDetail(String result) {
						try {
							JSONObject object = new JSONObject(result);
							int code = object.getInt("ec");
							// Unlike loadPayTypes, em is read with getString, so a reply missing
							// em throws and is only logged, even when ec is 200.
							String msg = object.getString("em");
							if (code == 200) {
								payTypes.clear();
								JSONObject data = object.getJSONObject("data");
								JSONObject index = data.getJSONObject("index");
								Gson gson = new Gson();
								selectedPayType = gson.fromJson(index.toString(), DtqrBean.class);
								JSONArray array = data.getJSONArray("other");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object2 = array.getJSONObject(i);
									DtqrBean type = gson.fromJson(object2.toString(), DtqrBean.class);
									payTypes.add(type);
								}
								showPayType(selectedPayType);
								if (payTypeAdapter == null) {
									payTypeAdapter = new ScanTypeAdapter(payTypes, getApplicationContext());
									payTypeListView.setAdapter(payTypeAdapter);
								} else {
									payTypeAdapter.notifyDataSetChanged();
								}

							} else {
								ToastUtils.showToast(getApplicationContext(), msg);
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
	 * Renders one pay type: updates the device screen if connected, restarts the timer, fills
	 * name, amount and logo, then encodes the type's url off the UI thread.
	 */
	private void showPayType(final DtqrBean payType) {
		// When connected, the type's text and url go to the device screen, with 60 as the last
		// argument.
		if (connectState == 2) {
			// 发送sdk二维码数据请求
			m2InfoText.setText("M2设备已连接");
			swiperController.getShowQRCodeText(DongTaiScanActivity.this, payType.getText(), payType.getUrl(), 60);
		}
		// Cancel followed by start restarts the countdown, so the refresh fires 60 s after the
		// latest code shown, not after the first.
		countDownTimer.cancel();
		countDownTimer.start();
		nameText.setText(payType.getWay());
		moneyText.setText("¥\r" + money);
		ImageLoader.getInstance().displayImage(payType.getLogo(), iconView);
		// Kept in a field because uiHandler reads it to delete the file after handling the
		// message.
		tempPicPath = AppConstants.imageDir + "_" + System.currentTimeMillis() + ".jpg";
		File makeDir = new File(AppConstants.imageDir);
		// mkdir creates only the last directory level, so imageDir's parent must already exist.
		if (!makeDir.exists()) {
			makeDir.mkdir();
		}
		// The QR is encoded at 90 dp square on a worker thread. On success the file is decoded on
		// the UI thread, and only then is 0xDE sent.
		new Thread(new Runnable() {
			public void run() {
				if (QrCodeUtils.createQrCode(payType.getUrl(), DensityUtils.dp2px(DongTaiScanActivity.this, 90),
						DensityUtils.dp2px(DongTaiScanActivity.this, 90), null, tempPicPath)) {
					runOnUiThread(new Runnable() {
						public void run() {
							qrBitmap = BitmapFactory.decodeFile(tempPicPath);
							uiHandler.sendEmptyMessage(0xDE);
						}
					});
				} else {
					// 0x70 lands in the handler's else branch, which toasts the failure and
					// deletes the file.
					uiHandler.sendEmptyMessage(0x70);
				}
			}
		}).start();
	}

	/**
	 * Builds an invisible full-screen popup from qrInfo, loads its three images and, once the
	 * title image has loaded, encodes qrInfo's url into its own file. uiHandler then draws the
	 * bitmap and saves saveLayout.
	 */
	private void showSavePopup() {
		if (qrInfo == null) {
			ToastUtils.showToast(getApplicationContext(), "生成二维码失败");
			return;
		}
		View view = LayoutInflater.from(DongTaiScanActivity.this).inflate(R.layout.pop_ewm, null);
		// INVISIBLE keeps the view laid out but not drawn while the picture is prepared.
		view.setVisibility(View.INVISIBLE);
		saveLayout = (LinearLayout) view.findViewById(R.id.ll_save_ewm);
		popQrView = (ImageView) view.findViewById(R.id.wv_webview2);
		ImageView titleImg = (ImageView) view.findViewById(R.id.img_title);
		ImageView jiuImg = (ImageView) view.findViewById(R.id.img_jiujiu);
		ImageView bottomImg = (ImageView) view.findViewById(R.id.img_bottom);
		TextView companyTexrView = (TextView) view.findViewById(R.id.tv_name);

		companyTexrView.setText(qrInfo.getCompanyName());
		ImageLoader.getInstance().displayImage(qrInfo.getJiuImg(), jiuImg);
		ImageLoader.getInstance().displayImage(qrInfo.getPayImg(), bottomImg);
		// Only the title image's listener drives generation, and a failed title load closes the
		// popup with a toast.
		ImageLoader.getInstance().displayImage(qrInfo.getTitleImg(), titleImg, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				dismissSavePopup("保存失败");
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// An empty template url stops here with a failure toast instead of encoding.
				if (!qrInfo.getUrl().equals("")) {
					// A separate "_pop_" path keeps this file apart from tempPicPath, which the
					// handler deletes.
					final String popPicPath = AppConstants.imageDir + "_pop_" + System.currentTimeMillis() + ".jpg";
					File makeDir = new File(AppConstants.imageDir);
					if (!makeDir.exists()) {
						makeDir.mkdir();
					}
					new Thread(new Runnable() {
						public void run() {
							if (QrCodeUtils.createQrCode(qrInfo.getUrl(),
									DensityUtils.dp2px(DongTaiScanActivity.this, 90),
									DensityUtils.dp2px(DongTaiScanActivity.this, 90), null, popPicPath)) {
								// Decoded on the worker thread from this popup's own file, which
								// is then removed before 0x73 is sent.
								popQrBitmap = BitmapFactory.decodeFile(popPicPath);
								new File(popPicPath).delete();
								uiHandler.sendEmptyMessage(0x73);
							} else {
								dismissSavePopup("生成二维码失败");
							}
						}
					}).start();
				} else {
					dismissSavePopup("保存失败");
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
		// Full-screen and not focusable; the returned window is stored so uiHandler and
		// dismissSavePopup can close it.
		popWindow = new CustomPopWindow.PopupWindowBuilder(DongTaiScanActivity.this).size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).setView(view)
				.setFocusable(false).create().showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Called from image callbacks and from the worker thread, so it posts to uiHandler and the
	 * toast and dismiss run on the main thread.
	 */
	private void dismissSavePopup(final String message) {
		uiHandler.post(new Runnable() {
			public void run() {
				ToastUtils.showToast(getApplicationContext(), message);
				popWindow.dismiss();
			}
		});
	}

	/************************************
	 * M2控制器
	 * ****************************************
	 */
	private boolean autoReconnect = true;// 是否自动重连

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a pending 60 s reload from firing after the screen is gone.
		countDownTimer.cancel();
		swiperController.disconnectDevice();
		swiperController.unRegister();
	}

	@Override
	public void onDeviceScanning() {
	}

	@Override
	public void onDeviceScanStopped() {
		// With no match, no connection and autoReconnect still on, the user is offered a new scan.
		// The listener is set again before that scan starts.
		scanning = false;
		if (connectState != 2 && bluetoothDevices.size() == 0 && autoReconnect) {
			new android.app.AlertDialog.Builder(this).setTitle("未搜索到M2设备").setMessage("请检查手机蓝牙和M2设备是否打开")
					.setPositiveButton("搜索", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							m2InfoText.setText("正在搜索...");
							bluetoothDevices.clear();
							scanning = true;
							swiperController.setDCSwiperControllerListener(DongTaiScanActivity.this);
							swiperController.startScan(null, 10);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setCancelable(false).create().show();
		}

	}

	@Override
	public void onDeviceListRefresh(List<DQBleDevice> devices) {
		// 搜寻到的设备设备列表
		for (int i = 0; i < devices.size(); i++) {
			// Only devices whose name equals an entry of deviceNames are kept. bluetoothDevices is
			// cleared only before a new scan, and index 0 is the one connected.
			String deviceName = devices.get(i).getBluetoothDevice().getName();
			for (int j = 0; j < deviceNames.length; j++) {
				if (deviceNames[j].equals(deviceName)) {
					bluetoothDevices.add(devices.get(i).getBluetoothDevice());
				}
			}
		}

		// autoReconnect is turned off before connecting, so later refreshes in the same scan do
		// not start another connection. A disconnect or a failed connect turns it back on.
		if (bluetoothDevices.size() > 0 && autoReconnect && connectState != 2) {
			m2InfoText.setText("已搜索到M2设备，正在连接...");
			swiperController.stopScan();
			autoReconnect = false;
			swiperController.connectDevice(bluetoothDevices.get(0).getAddress(), 10);
		}

	}

	@Override
	public void onEncryptionData(String track1original, String track2original, String track3original, String track1,
			String track2) {

	}

	@Override
	public void onDevQrcode(boolean isScanSucc) {
		if (!isScanSucc) {
			// When the device reports that its QR scan failed, it is sent back to its home screen.
			swiperController.getBackHome();
		}
	}

	@Override
	public void onTimeout() {
		ToastUtils.showToast(this, "超时");

	}

	@Override
	public void onError(int errorMsg) {
		ToastUtils.showToast(this, "错误");

	}

	@Override
	public void onBackMposHome(boolean istrue) {

	}

	@Override
	public void onDeviceConnected() {
		scanning = false;
		// State 2 makes later showPayType calls push each new code to the device.
		connectState = 2;
		m2InfoText.setText("M2设备已连接");
		// Pushes the current selection's text and url, which reads selectedPayType as set by a
		// pay-type reply or an item tap.
		swiperController.getShowQRCodeText(this, selectedPayType.getText(), selectedPayType.getUrl(), 60);
	}

	@Override
	public void onDeviceDisconnected() {
		autoReconnect = true;
		// State 3 sends the next loadPayTypes into the scan branch and re-enables automatic
		// connection.
		connectState = 3;
		m2InfoText.setText("M2设备已断开连接");
	}

	@Override
	public void onDeviceConnectedFailed() {
		autoReconnect = true;
		connectState = 3;
		m2InfoText.setText("M2设备连接失败");
		new android.app.AlertDialog.Builder(this).setMessage("M2设备连接失败").setPositiveButton("重连", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A manual retry uses the first matched device and disables automatic connection
				// for this attempt.
				autoReconnect = false;
				m2InfoText.setText("正在连接...");
				swiperController.connectDevice(bluetoothDevices.get(0).getAddress(), 10);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setCancelable(false).create().show();
	}

	@Override
	public void onEncryptPin(String pin) {

	}

	@Override
	public void onNeedInsertICCard() {

	}

	@Override
	public void onPressCancelKey() {

	}

	@Override
	public void onSetPinpadID(boolean success) {

	}

	@Override
	public void onWaitingForCardSwipe() {

	}

	@Override
	public void onBatteryElectricity(String electricity) {

	}

	@Override
	public void onDetectedCard() {

	}

	@Override
	public void onOTAProgress(double progress) {

	}

	@Override
	public void onPinMac(String pinMac) {

	}

	@Override
	public void onReturnCardInfo(Map<String, String> cardInfo) {

	}

	@Override
	public void onReturnDeviceInfo(Map<String, String> deviceInfo) {

	}

	@Override
	public void onSetBleName(boolean success) {

	}

	@Override
	public void onSetSN(boolean success) {

	}

	@Override
	public void onUpdateWorkingKey(boolean success) {

	}

	/**
	 * A countdown whose only effect is onFinish. Because showPayType restarts it after each
	 * successful load, the code is renewed every 60 s while the screen is open.
	 */
	class ScanTimer extends CountDownTimer {

		public ScanTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Requests a fresh code for the same type and amount. A successful reply calls
			// showPayType, which starts the next countdown.
			loadPayTypeDetail("" + selectedPayType.getId());
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

	}
}
