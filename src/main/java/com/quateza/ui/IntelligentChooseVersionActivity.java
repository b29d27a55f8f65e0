/*
 * Lets the user pick a plan version for the card passed in the intent and then open the plan
 * through a chain of server checks and dialogs. onCreate loads the version list, the plan-period
 * options and a geocoded province and city all at once. The confirm button sends the chosen
 * version for a check, and the server's "ec" code picks one of three dialogs. Each path leads to
 * an info dialog where the period and region are chosen before the open request is sent. On
 * success a timed progress popup runs, then a result dialog, and the activity ends with RESULT_OK.
 */
package com.quateza.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.StringListAdapter;
import com.quateza.adapter.IntelligentPlanVersionAdapter;
import com.quateza.bean.AddressBean;
import com.quateza.bean.IdNameListBean;
import com.quateza.bean.IntelligentCard;
import com.quateza.bean.IntelligentVersionBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.LocationUtils;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.CustomPopWindow;
import com.quateza.views.ProgressLinearLayout;
import com.quateza.views.TasksCompletedView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentChooseVersionActivity extends BaseWhiteActivity implements View.OnClickListener {

	/**
	 * Request code for CreditCardTestActivity; onActivityResult reopens the info dialog only when
	 * that activity returns RESULT_OK.
	 */
	private final int cardRequestCode = 100;
	private final int locationRequestCode = 101;
	
	/**
	 * Public so other screens can start an activity for result with it; any result under this code
	 * sets RESULT_OK and finishes, whatever the result code.
	 */
	public static final int requestCodeFinish = 103;
	
	/**
	 * Read from preferences in onCreate and appended straight after each base URL in AppConstants,
	 * so it must be loaded before any request is built.
	 */
	private String sessionId = "";
	private ImageView backButton;
	private TextView titleView;
	private ImageView bannerImage;
	private ListView versionListView;
	private IntelligentPlanVersionAdapter versionAdapter;
	private IntelligentCard intelligentCard;
	private Button confirmButton;
	/**
	 * Shared with the list adapter, so it is cleared and refilled in place rather than replaced;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private List<IntelligentVersionBean> versions = new ArrayList<IntelligentVersionBean>();
	/**
	 * Set only by a list-item click; the confirm button refuses to submit while it is null.
	 */
	private IntelligentVersionBean selectedVersion = null;
	
	private ProgressLinearLayout loadingLayout;
	
	//开通信息
	private TextView addressView = null;
	/**
	 * Region sent with the open request. It is filled by geocoding or by the address picker, and
	 * reset from the defaults each time the info dialog opens.
	 */
	private String province = "",city = "";
	/**
	 * Geocoded region kept apart from the current choice, so a pick made in an earlier info dialog
	 * does not carry over into the next one.
	 */
	private String defaultProvince = "",defaultCity = "";
	/**
	 * Raw "data" object of the cycle response, kept as text until the info dialog parses it; it
	 * stays empty until that request succeeds.
	 */
	private String cycleJson = "";
	private List<IdNameListBean> timeOptions = new ArrayList<IdNameListBean>();//计划周期option
	private IdNameListBean selectedTime = null;//选中计划周期
	
	/**
	 * Both are strings so that an empty value can mean "no fix yet"; the geocoding step parses
	 * them back to doubles.
	 */
	String latitude = "";
	String longitude = "";
	
	TasksCompletedView progressView;
	/**
	 * Built by showProgressPopup and dismissed by message 121, which ProgressRunnable sends only
	 * after the popup exists.
	 */
	CustomPopWindow progressPopup = null;
	
	/**
	 * ProgressRunnable counts progress from 0 up to this value, one step per 50 ms.
	 */
	int maxProgress = 100;
	int progress = 0;
	
	/**
	 * Runs on the main thread, so worker threads post here instead of touching dialogs themselves.
	 * Returning false lets the Handler still call its own handleMessage.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by the geocoding thread; it updates the address label only if the info dialog
			// has already been built.
			case 1112:
				if (addressView != null) {
					addressView.setText(city);
				}
				break;
			// Sent by ProgressRunnable once the count reaches its maximum; msg.obj holds the
			// open-plan response body that the result dialog parses.
			case 121:
				setResult(RESULT_OK);//通知上一页面开通成功
				progressPopup.dismiss();
				showOpenTaskDialog(msg.obj.toString());
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * The card must be present in the intent, since initViews reads its plan status. The three
	 * loads run in parallel and can finish in any order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intelligentchooseversion);
		
		sessionId = PrefUtils.getString(this, "session");
		
		intelligentCard = (IntelligentCard)getIntent().getSerializableExtra("intelligentCard");
		
		initViews();
		
		loadVersions();
		loadCycleInfo();
		locateAndGeocode();
	}
	
	private void initViews() {
		loadingLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
		backButton = (ImageView)findViewById(R.id.top_back);
		titleView = (TextView)findViewById(R.id.top_title);
		bannerImage = (ImageView)findViewById(R.id.img_banner);
		versionListView = (ListView)findViewById(R.id.lv_planversion);
		confirmButton = (Button)findViewById(R.id.btn_confirm);
		// A plan status of 1 picks the switch-version title; any other status picks the default
		// title.
		if (intelligentCard.getPlanStatus().getStatus() == 1) {
			titleView.setText("切换版本");
		}else{
			titleView.setText("智能用卡版本");
		}

		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		// Also built in handleVersionsResponse when null; creating it here means a later response
		// only has to call notifyDataSetChanged.
		versionAdapter = new IntelligentPlanVersionAdapter(versions, this, intelligentCard);
		versionListView.setAdapter(versionAdapter);
		versionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Keeps a single item checked: the clicked row is marked and becomes
				// selectedVersion, and every other row is unmarked, so the adapter draws one
				// check.
				for (int i = 0; i < versions.size(); i++) {
					IntelligentVersionBean bean = versions.get(i);
					if (i == position) {
						bean.setCheck(true);
						selectedVersion = bean;
					}else{
						bean.setCheck(false);
					}
				}
				versionAdapter.notifyDataSetChanged();
				// Gives the confirm button its active look once a version has been picked.
				confirmButton.setBackgroundResource(R.drawable.btn_shape);
			}
		});
	}
	
	/**
	 * Reads a location once. With no fix, it asks whether location services are on. With a fix, it
	 * resolves province and city on a background thread.
	 */
	private void locateAndGeocode() {
		LocationUtils l = LocationUtils.getInstance(this);
		Location location = l.getLocation();
		if (location != null) {
			latitude = location.getLatitude() + "";
			longitude = location.getLongitude() + "";
		}
		
		//未定位成功，判断定位服务是否打开，并提示
		if (latitude.equals("") || longitude.equals("")) {
			// Either coordinate still empty means there was no fix, and this may prompt the user
			// to open location settings.
			checkLocationService();
		}
		
		// 通过经纬度获取省市
		if (!latitude.equals("") && !longitude.equals("")) {
			// Geocoder.getFromLocation can block on network I/O, so it runs off the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Geocoder gc = new Geocoder(IntelligentChooseVersionActivity.this);
					try {
						if (!latitude.equals("") && !longitude.equals("")) {
							// Asks for at most one address; only the first result is used.
							List<Address> locationList = gc.getFromLocation(Double.parseDouble(latitude), 
									Double.parseDouble(longitude), 1);// 返回数组
							if (locationList != null && locationList.size() > 0) {
								Address address = locationList.get(0);
								// Fills both the defaults and the current choice, so an info
								// dialog that is already open and one opened later both show this
								// city.
								defaultProvince = address.getAdminArea();
								defaultCity = address.getLocality();
								
								province = address.getAdminArea();
								city = address.getLocality();
								// The label is not touched here; message 1112 moves that work to
								// the main thread.
								handler.sendEmptyMessage(1112);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		// Confirm does nothing but show a toast until a version row has been clicked.
		case R.id.btn_confirm:
			if (selectedVersion != null) {
				submitPlanVersion();
			}else{
				ToastUtils.showToast(getApplicationContext(), "请选择智能用卡版本");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows a full-screen popup and starts a thread that fills its progress view. When the count
	 * ends, the result dialog shows the response in data.
	 */
	private void showProgressPopup(String data){
		View contentView = View.inflate(this, R.layout.pop_progress, null);
		progressPopup = new CustomPopWindow.PopupWindowBuilder(this).
		size(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT).
		setView(contentView).setFocusable(false).
		create();
		progressPopup.showAsDropDown(contentView);
		progressView = (TasksCompletedView) contentView.findViewById(R.id.tasks_view);
		// Reset so a second run counts from zero again; the thread's loop would not run if
		// progress were still at 100.
		progress = 0;
		new Thread(new ProgressRunnable(data)).start();
	}
	
	/**
	 * Counts progress up one step at a time and hands the stored response to the handler once the
	 * maximum is reached.
	 */
	class ProgressRunnable implements Runnable{

		String message = "";
		
		public ProgressRunnable(String msg){
			message = msg;
		}
		
		@Override
		public void run() {
			// With maxProgress 100 it sleeps after steps 1 to 99, so about 99 × 50 ms ≈ 4.95 s
			// pass before message 121 is sent.
			while (progress < maxProgress) {
				progress ++;
				progressView.setProgress(progress);
				// The message is sent on the last step only, and the loop ends right after because
				// progress then equals maxProgress.
				if (progress == maxProgress) {
					Message msg = new Message();
					msg.obj = message;
					msg.what = 121;
					handler.sendMessage(msg);
				}else{
					try {
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Parses data.title, cardInfo and the task count and amount pairs from the open response. If
	 * any key is missing, parsing stops and the later fields stay as in the layout.
	 */
	private void showOpenTaskDialog(String json){
		LayoutInflater  inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.pop_opentask, null);
		final AlertDialog dialog = new AlertDialog.Builder(IntelligentChooseVersionActivity.this, R.style.dialog).create();
		// Not cancelable, so the only way out is the done button, which sets RESULT_OK and
		// finishes the activity.
		dialog.setCancelable(false);
		dialog.setView(contentView);
		dialog.show();
		
		TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
		TextView tvBank = (TextView) contentView.findViewById(R.id.tv_bank);
		TextView tvTitle1 = (TextView) contentView.findViewById(R.id.tv_title1);
		TextView tvTitle2 = (TextView) contentView.findViewById(R.id.tv_title2);
		TextView tvValue1 = (TextView) contentView.findViewById(R.id.tv_value1);
		TextView tvValue2 = (TextView) contentView.findViewById(R.id.tv_value2);
		TextView btnGoDone = (TextView) contentView.findViewById(R.id.btn_goDone);
		
		try {
			JSONObject jObject = new JSONObject(json);
			JSONObject jdata = jObject.getJSONObject("data");
			String title = jdata.getString("title");
			String cardInfo = jdata.getString("cardInfo");
			String planTaskNumMsg = jdata.getString("planTaskNumMsg");
			String planTaskNum = jdata.getString("planTaskNum");
			String planTaskAmountMsg = jdata.getString("planTaskAmountMsg");
			String planTaskAmount = jdata.getString("planTaskAmount");
			
			tvTitle.setText(title);
			tvBank.setText(cardInfo);
			tvTitle1.setText(planTaskNumMsg);
			tvTitle2.setText(planTaskAmountMsg);
			tvValue1.setText(planTaskNum);
			tvValue2.setText(planTaskAmount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		btnGoDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);//通知上一页面开通成功
				dialog.dismiss();
				finish();
			}
		});
	}
	
	/**
	 * Dialog for ec 200. Its confirm button goes straight to the info dialog once the agreement
	 * box is checked.
	 */
	private void showPlanVersion2Dialog(final JSONObject json){
		View contentView = View.inflate(this, R.layout.pop_planversion2, null);
		final AlertDialog buyDialog = new AlertDialog.Builder(IntelligentChooseVersionActivity.this, R.style.dialog).create();
		buyDialog.setView(contentView);
		buyDialog.show();
		
		ImageView imgLogo = (ImageView) contentView.findViewById(R.id.img_logo);
		ImageView imgBiaoshi = (ImageView) contentView.findViewById(R.id.img_biaoshi);
		TextView tvBankName = (TextView) contentView.findViewById(R.id.tv_bankName);
		TextView tvCancle = (TextView) contentView.findViewById(R.id.tv_cancle);
		final TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_confrim);
		TextView tvInfo = (TextView) contentView.findViewById(R.id.tv_info);
		CheckBox checkXieyi = (CheckBox) contentView.findViewById(R.id.cb_xieyi);
		TextView tvXieyi = (TextView) contentView.findViewById(R.id.tv_check);
		
		try {
			// Status 1 shows the badge image and status 2 hides it; any other value leaves the
			// layout's default.
			int status = json.getInt("status");
			tvBankName.setText(Html.fromHtml((json.getString("bankName") + "<small><font>(" + json.getString("showCardNum2") + ")</font></small>")));
			ImageLoader.getInstance().displayImage(json.getString("logo"), imgLogo);
			tvInfo.setText(json.getString("evaluation") + json.getString("evaluationTime"));
			tvXieyi.setText(json.getString("agreement"));
			
			if (status == 1) {
				imgBiaoshi.setVisibility(View.VISIBLE);
			}else if (status == 2) {
				imgBiaoshi.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyDialog.dismiss();
				showOpenInfoDialog();
			}
		});
		
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyDialog.dismiss();
			}
		});
		
		// Ticking the box makes confirm clickable with the active look, and unticking reverses it.
		// This relies on the layout starting confirm in the matching state.
		checkXieyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					tvConfirm.setClickable(true);
					tvConfirm.setBackgroundResource(R.drawable.btn_shape);
				}else{
					tvConfirm.setClickable(false);
					tvConfirm.setBackgroundResource(R.drawable.btn_shape_se);
				}
			}
		});
	}
	
	/**
	 * Dialog for ec 206. Confirm starts CreditCardTestActivity with the card and holder fields
	 * from json. Cancel skips that test and opens the info dialog.
	 */
	private void showPlanVersion1Dialog(final JSONObject json){
		View contentView = View.inflate(this, R.layout.pop_planversion1, null);
		final AlertDialog buyDialog = new AlertDialog.Builder(IntelligentChooseVersionActivity.this, R.style.dialog).create();
		buyDialog.setView(contentView);
		buyDialog.show();
		
		ImageView imgLogo = (ImageView) contentView.findViewById(R.id.img_logo);
		TextView tvBankName = (TextView) contentView.findViewById(R.id.tv_bankName);
		TextView tvCancle = (TextView) contentView.findViewById(R.id.tv_cancle);
		TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_confrim);
		TextView tvInfo = (TextView) contentView.findViewById(R.id.tv_info);
		
		try {
			tvBankName.setText(Html.fromHtml((json.getString("bankName") + "<small><font>(" + json.getString("showCardNum2") + ")</font></small>")));
			ImageLoader.getInstance().displayImage(json.getString("logo"), imgLogo);
			tvInfo.setText(json.getString("evaluation"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Cancel still moves on to the info dialog rather than ending the flow.
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOpenInfoDialog();
				buyDialog.dismiss();
			}
		});
		
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					buyDialog.dismiss();
					// The extras come from the same JSON, so a missing key stops the launch inside
					// the catch and the dialog just closes.
					Intent intent = new Intent(getApplicationContext(), CreditCardTestActivity.class);
					intent.putExtra("title", json.getString("card_evaluation_title"));
					intent.putExtra("name", json.getString("name"));
					intent.putExtra("idNum", json.getString("idNum"));
					intent.putExtra("bankName", json.getString("bankName"));
					intent.putExtra("showIdNum", json.getString("showIdNum"));
					intent.putExtra("cardNum", json.getString("cardNum"));
					intent.putExtra("showCardNum", json.getString("showCardNum"));
					intent.putExtra("phone", json.getString("phone"));
					startActivityForResult(intent, cardRequestCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Dialog for ec 203: the same two choices as the ec 206 dialog, but laid out from the
	 * card_evaluation_* texts.
	 */
	private void showPlanVersion3Dialog(final JSONObject json){
		View contentView = View.inflate(this, R.layout.pop_planversion3, null);
		final AlertDialog buyDialog = new AlertDialog.Builder(IntelligentChooseVersionActivity.this, R.style.dialog).create();
		buyDialog.setView(contentView);
		buyDialog.show();
		
		TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) contentView.findViewById(R.id.tv_content);
		TextView tvInfo = (TextView) contentView.findViewById(R.id.tv_info);
		TextView tvCancle = (TextView) contentView.findViewById(R.id.tv_cancle);
		TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_confrim);
		
		try {
			tvTitle.setText(json.getString("card_evaluation_title"));
			String content = json.getString("card_evaluation_content");
			// Breaks the content after its ninth character. For example, a 15-character text
			// becomes 9 characters, a newline, then 6. This needs at least 9 characters.
			tvContent.setText(content.substring(0, 9) + "\n" + content.substring(9, content.length()));
			tvInfo.setText(json.getString("card_evaluation_msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOpenInfoDialog();
				buyDialog.dismiss();
			}
		});
		
		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					buyDialog.dismiss();
					Intent intent = new Intent(getApplicationContext(), CreditCardTestActivity.class);
					intent.putExtra("title", json.getString("card_evaluation_title"));
					intent.putExtra("name", json.getString("name"));
					intent.putExtra("idNum", json.getString("idNum"));
					intent.putExtra("bankName", json.getString("bankName"));
					intent.putExtra("showIdNum", json.getString("showIdNum"));
					intent.putExtra("cardNum", json.getString("cardNum"));
					intent.putExtra("showCardNum", json.getString("showCardNum"));
					intent.putExtra("phone", json.getString("phone"));
					startActivityForResult(intent, cardRequestCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	//开通弹窗
	private AlertDialog infoDialog = null;
	/**
	 * Builds the dialog that collects the plan period and region, then sends the open request.
	 * Each call inflates a new view and replaces infoDialog, so handlePayResponse dismisses the
	 * latest one.
	 */
	private void showOpenInfoDialog(){
		View contentView = View.inflate(this, R.layout.pop_openinfo, null);
		infoDialog = new AlertDialog.Builder(IntelligentChooseVersionActivity.this, R.style.dialog).create();
		
		LinearLayout timeLayout = (LinearLayout) contentView.findViewById(R.id.ll_time);
		LinearLayout addressLayout = (LinearLayout) contentView.findViewById(R.id.ll_address);
		TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
		TextView tvTimeLeft = (TextView) contentView.findViewById(R.id.tv_timeLeft);
		TextView tvAddrLeft = (TextView) contentView.findViewById(R.id.tv_addressLeft);
		TextView tvShow = (TextView) contentView.findViewById(R.id.tv_show);
		final TextView tvtime  = (TextView) contentView.findViewById(R.id.tv_time);//执行时间
		addressView  = (TextView) contentView.findViewById(R.id.tv_adderss);
		// Resets the region to the geocoded defaults, which may be empty, and points addressView
		// at this dialog so later geocode and picker results update it.
		addressView.setText(defaultCity);
		province = defaultProvince;
		city = defaultCity;
		
		ImageView imgFinish = (ImageView) contentView.findViewById(R.id.img_finish);
		final Button btnComfrim = (Button) contentView.findViewById(R.id.btn_comfrim);
		
		try {
			// Until the cycle request succeeds, the title, labels and period options are not
			// filled, and selectedTime keeps any earlier value.
			if (!cycleJson.equals("")) {
				JSONObject jObject = new JSONObject(cycleJson);
				String title = jObject.getString("title");
				String place = jObject.getString("place");
				String cityMsg = jObject.getString("city_msg");
				JSONObject jcycle = jObject.getJSONObject("cycle");
				String cycleName = jcycle.getString("name");
				
				// Rebuilt on every open, and the first option is preselected, so the period always
				// starts from the server's first entry.
				timeOptions.clear();
				JSONArray array = jcycle.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					Gson gson = new Gson();
					String element = array.get(i).toString();
					IdNameListBean oct = gson.fromJson(element, IdNameListBean.class);
					timeOptions.add(oct);
				}
				selectedTime = timeOptions.get(0);
				tvtime.setText(selectedTime.getName());
				
				tvTitle.setText(title);
				tvTimeLeft.setText(cycleName);
				tvAddrLeft.setText(place);
				tvShow.setText(cityMsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		timeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeOptionDialog(tvtime);
			}
		});
		
		// Request code 686 returns the chosen province and city through onActivityResult.
		addressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), IntelligentAddressActivity.class);
				startActivityForResult(intent, 686);
			}
		});
		
		// The button is passed in so the request can disable it while it is running.
		btnComfrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitPlan(btnComfrim);
			}
		});
		
		imgFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				infoDialog.dismiss();
			}
		});
		
		// The view is attached only after the listeners are set up. Either order works, since
		// nothing is shown until show() is called.
		infoDialog.setView(contentView);
		infoDialog.show();
	}
	
	//显示周期选择列表
	private void showTimeOptionDialog(final TextView view){
		// Option names are copied in the same order as timeOptions, so a clicked index maps back
		// to the same bean.
		final List<String> optionList = new ArrayList<String>();
		for (int i = 0; i < timeOptions.size(); i++) {
			optionList.add(timeOptions.get(i).getName());
		}
		
		final AlertDialog dlg = new AlertDialog.Builder(this).create();  
		View listview = View.inflate(getApplicationContext(), R.layout.dialog_listview, null);
		ListView lv = (ListView) listview.findViewById(R.id.lv_listview);
		lv.setAdapter(new StringListAdapter(optionList, getApplicationContext(), 5));
		// Stores the picked option as selectedTime and writes its name into the info dialog's
		// period label.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int index, long arg3) {
				String option = timeOptions.get(index).getName();
				selectedTime = timeOptions.get(index);
				view.setText(option);
				dlg.dismiss();
			}
		});
		dlg.setView(listview);  
		dlg.show();  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Return from location settings, sent by checkLocationService; it tries locating and
		// geocoding again whatever the result.
		case 101: //定位服务
			locateAndGeocode();
			break;
		// Only a successful card test moves on to the info dialog. Backing out ends the flow
		// there.
		case cardRequestCode:
			if (resultCode == RESULT_OK) {
				showOpenInfoDialog();
			}
			break;
		case 258:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		// Region picker result. Both beans are expected in data when the result is RESULT_OK.
		case 686://显示选择省市
			if (resultCode == RESULT_OK) {
				AddressBean provinceBean = (AddressBean) data.getSerializableExtra("provinceBean");
				AddressBean cityBean = (AddressBean) data.getSerializableExtra("cityBean");
				province = provinceBean.getSa_name();
				city = cityBean.getSa_name();
				if (addressView != null) {
					// When the city name equals either of these two fixed values, the label shows
					// the province name. The city value sent to the server is left unchanged.
					if (city.equals("市辖区") || city.equals("县")) {
						addressView.setText(province);
					}else{
						addressView.setText(city);
					}
				}
			}
			break;
		// Passes success back and closes, whatever resultCode the finished screen returned.
		case requestCodeFinish:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches the versions for this plan. The loading layout shows from onStart until onFinish,
	 * and onFinish hides it on success and failure alike.
	 */
	public void loadVersions() {
		String url = AppConstants.scGetPlanTypeUrl + sessionId + "&planid=" + intelligentCard.getId();
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {
			@Override
			protected void onSuccess(Object t) {
				handleVersionsResponse((String) t);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loadingLayout.hideProgress();
			}

			@Override
			public void onStart() {
				super.onStart();
				loadingLayout.showProgress();
			}
		});
	}

	/**
	 * Fills the version list only when ec is 200. Any other code, or bad JSON, leaves the list and
	 * the banner unchanged.
	 */
	protected void handleVersionsResponse(String body) {
		try {
			JSONObject object = new JSONObject(body);
			int ec = object.getInt("ec");
			if (ec == 200) {
				JSONObject data = object.getJSONObject("data");
				String imgSrc = data.getString("img");

				// Cleared in place because the adapter holds this same list.
				versions.clear();
				JSONArray versionArray = data.getJSONArray("version");
				for (int i = 0; i < versionArray.length(); i++) {
					Gson gson = new Gson();
					String element = versionArray.get(i).toString();
					IntelligentVersionBean version = gson.fromJson(element, IntelligentVersionBean.class);
					// Every row comes back unchecked, so no item shows a check right after a
					// reload.
					version.setCheck(false);
					versions.add(version);
				}
				
				ImageLoader.getInstance().displayImage(imgSrc, bannerImage);

				if (versionAdapter == null) {
					versionAdapter = new IntelligentPlanVersionAdapter(versions, this, intelligentCard);
					versionListView.setAdapter(versionAdapter);
				}else{
					versionAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the plan-period data. There is no progress UI, and on failure cycleJson stays empty.
	 */
	public void loadCycleInfo() {
		String url = AppConstants.scGetCycleListUrl + sessionId + "&planid=" + intelligentCard.getId();
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {
			@Override
			protected void onSuccess(Object t) {
				handleCycleResponse((String) t);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
		});
	}
	
	/**
	 * Keeps only the "data" object as text; showOpenInfoDialog parses it each time it opens.
	 */
	protected void handleCycleResponse(String body) {
		try {
			JSONObject object = new JSONObject(body);
			int ec = object.getInt("ec");
			if (ec == 200) {
				JSONObject data = object.getJSONObject("data");
				cycleJson = data.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the server whether this user may take the chosen version. Confirm is disabled from
	 * onStart to onFinish, which blocks double taps while the request runs.
	 */
	public void submitPlanVersion() {
		String url = AppConstants.scJudgeUserAndPlanTypeUrl + sessionId + "&id=" + intelligentCard.getId() + "&type=" + selectedVersion.getId();
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {
			@Override
			protected void onSuccess(Object t) {
				handlePlanJudgeResponse((String) t);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				confirmButton.setClickable(true);
				confirmButton.setBackgroundResource(R.drawable.btn_shape);
			}
			@Override
			public void onStart() {
				super.onStart();
				confirmButton.setClickable(false);
				confirmButton.setBackgroundResource(R.drawable.btn_shape_se);
			}
		});
	}
	/**
	 * Chooses the next step by ec: 200 opens the agreement dialog, 203 and 206 open the two
	 * card-test dialogs, and any other code shows the message from em.
	 */
	protected void handlePlanJudgeResponse(String body) {
		try {
			JSONObject object = new JSONObject(body);
			int ec = object.getInt("ec");
			String em = object.getString("em");
			if (ec == 200) {
				JSONObject data = object.getJSONObject("data");
				showPlanVersion2Dialog(data);
			}else if(ec == 203){ 
				JSONObject data = object.getJSONObject("data");
				showPlanVersion3Dialog(data);
			}else if(ec == 206){ 
				JSONObject data = object.getJSONObject("data");
				showPlanVersion1Dialog(data);
			}else{
				ToastUtils.showToast(getApplicationContext(), em);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void submitPlan(final Button button) {
		// An empty province or a missing plan period stops the request. An empty province happens
		// when geocoding failed and no region was picked.
		if (province.equals("")) {
			ToastUtils.showToast(getApplicationContext(), "请选择地区");
		}else if (selectedTime == null) {
			ToastUtils.showToast(getApplicationContext(), "请选择计划周期");
		}else{
			// Sends the version chosen on the main screen along with the period and region from
			// the info dialog.
			String str1 = "&id=" + intelligentCard.getId() + "&type=" + selectedVersion.getId();
			String str2 = "&province=" + province + "&city=" + city;
			String str3 = "&planTimes=" + selectedTime.getId();
			String url = AppConstants.scOpenPlanUrl + sessionId + str1 + str2 + str3;
			HttpRequest.get(this, url, new BaseHttpRequestCallback() {
				@Override
				protected void onSuccess(Object t) {
					handlePayResponse((String) t);
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					button.setClickable(true);
					button.setBackgroundResource(R.drawable.btn_shape);
					CommonUtils.dismissProgressDialog();
				}
				@Override
				public void onStart() {
					super.onStart();
					button.setClickable(false);
					button.setBackgroundResource(R.drawable.btn_shape_se);
					CommonUtils.showProgressDialog("请稍候...", IntelligentChooseVersionActivity.this);
				}
				@Override
				public void onFailure(int errorCode, String msg) {
					super.onFailure(errorCode, msg);
					button.setClickable(true);
					button.setBackgroundResource(R.drawable.btn_shape);
					CommonUtils.dismissProgressDialog();
				}
			});
		}
	}
	
	/**
	 * On ec 200 it closes the info dialog, sends a broadcast and starts the progress popup with
	 * the full body. Any other code shows the em message as a toast.
	 */
	protected void handlePayResponse(String body) {
		try {
			JSONObject object = new JSONObject(body);
			int ec = object.getInt("ec");
			String em = object.getString("em");
			if (ec == 200) {
				if (infoDialog != null) {
					infoDialog.dismiss();
				}
				
				//发送支付成功广播
				Intent intent2 = new Intent("Intent.ACTION_PAYSUCESS");
				// A custom action string, so only receivers registered for that exact string get
				// it.
				sendBroadcast(intent2);
				
				// Set here as well as later, so the earlier screen still sees success if the user
				// leaves during the progress popup.
				setResult(RESULT_OK);//通知上一页面开通成功
				showProgressPopup(body);
			}else{
				ToastUtils.showToast(getApplicationContext(), em);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//检测定位服务是否打开
	public void checkLocationService(){
        // LOCATION_MODE exists only from API 19, so older versions get no prompt.
        if(Build.VERSION.SDK_INT>=19){
            try {
                int locationMode=Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
                // Off and sensors-only modes both trigger the prompt. Battery-saving and
                // high-accuracy modes do not.
                if (locationMode == Settings.Secure.LOCATION_MODE_OFF || locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                	AlertDialog.Builder builder=new AlertDialog.Builder(this);
                	builder.setTitle("打开定位服务");
                	builder.setMessage("无法定位，请打开定位服务进行设置，选择GPS,WLAN,移动网络");
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Request code 101 sends the user back through onActivityResult, which
                            // calls locateAndGeocode again.
                            startActivityForResult(intent, 101);//此为设置完成后返回到获取界面
                            arg0.dismiss();
                        }
                    });
                    builder.create().show();
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
