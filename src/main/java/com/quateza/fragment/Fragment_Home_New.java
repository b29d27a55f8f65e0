/*
 * Runs the home screen, fetching payment tiles, a banner carousel, a rotating service grid, person
 * info and an activity popup, each by a GET request whose URL ends with the stored session token.
 * Tapping a payment tile passes a login and fingerprint gate and then a server limit check. For
 * tile id 2 it continues through a scan-type lookup, location permission, geolocation and an area
 * check before opening the amount-entry screen. Fields such as session, selectedShoukuan,
 * userScanType, city and ip carry state between these asynchronous steps, so each later step reads
 * what an earlier one stored. A broadcast receiver and an EventBus subscription mark data for
 * reload or restart the location chain.
 */
package com.quateza.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.ServiceItemAdapter;
import com.quateza.adapter.ShoukuanAdapter;
import com.quateza.bean.IndexActivityPopupBean;
import com.quateza.bean.PersonBean;
import com.quateza.bean.ServiceItemBean;
import com.quateza.bean.ShoukuanBean;
import com.quateza.bean.UserScanTypeBean;
import com.quateza.callback.ActionCallback;
import com.quateza.permission.PermissionCallback;
import com.quateza.permission.PermissionHelper;
import com.quateza.permission.PermissionRationaleListener;
import com.quateza.permission.PermissionRequest;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.mzbanner.holder.MZHolderCreator;
import com.quateza.mzbanner.holder.MZViewHolder;
import com.quateza.ui.AppSigninActivity;
import com.quateza.ui.ApplyCardActivity;
import com.quateza.ui.ApplyFreePosActivoty;
import com.quateza.ui.BaseFragment;
import com.quateza.ui.CardtestActivity;
import com.quateza.ui.CouponsActivity;
import com.quateza.ui.CreditCardPersonActivity;
import com.quateza.ui.DongTaiScanActivity;
import com.quateza.ui.EwmInputMoneyActivity;
import com.quateza.ui.EwmPayOpenActivity;
import com.quateza.ui.IntelligentCardActivity;
import com.quateza.ui.KefuActivity;
import com.quateza.ui.LoginFingerActivity;
import com.quateza.ui.LoginActivity;
import com.quateza.ui.LoginPersonActivity;
import com.quateza.ui.MessageListsActivity;
import com.quateza.ui.OpenCompanyActivity;
import com.quateza.ui.RealNameActivity_A;
import com.quateza.ui.RealStatusActivity;
import com.quateza.ui.ShareFriendsActivity;
import com.quateza.ui.ShareFriendsYsfActivity;
import com.quateza.ui.ShoukuanActivity;
import com.quateza.ui.ShoukuanNewActivity;
import com.quateza.ui.WebviewService1Activity;
import com.quateza.ui.WebviewServiceActivity;
import com.quateza.ui.YajinVipActivcity;
import com.quateza.utils.AppConstants;
import com.quateza.utils.AppDownloader;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.IpUtils;
import com.quateza.utils.LocationUtils;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Home_New extends BaseFragment implements
		View.OnClickListener, PermissionCallback {



	/**
	 * Request code for the scan-opening screen; a RESULT_OK for it in onActivityResult moves on to
	 * the location permission step.
	 */
	private static final int REQUEST_OPEN_SCAN = 10002;
	/**
	 * Request code for the company-opening screen started from checkCompanyStatus;
	 * onActivityResult has no case for it, so its result falls to the default branch.
	 */
	private static final int REQUEST_OPEN_COMPANY = 124;
	/**
	 * Request code handed to PermissionHelper; onPermissionsGranted and onPermissionsDenied act
	 * only when this value comes back.
	 */
	private static final int REQUEST_LOCATION_PERMISSION = 201;
	/**
	 * Request code for both real-name screens; a RESULT_OK for it calls loadPersonInfo so the
	 * stored person record picks up the new auth status.
	 */
	private static final int REQUEST_REAL_NAME = 100;

	private View rootView;

	private ImageView topRightImage;
    private  ImageView bgImage;
	private ProgressLinearLayout progressLayout;

	private GridView changeGrid;

	private MZBannerView banner;

	private GridView shoukuanGrid;

	/**
	 * Banner pages parsed from the "banner" array; the carousel's click position indexes this list
	 * directly, so the pages must be set from this same list.
	 */
	private List<ServiceItemBean> bannerItems = new ArrayList<>();

	/**
	 * Service grid items; ServiceItemAdapter is built over this list instance once, so
	 * loadServiceGrid clears and refills it in place instead of replacing it.
	 */
	private List<ServiceItemBean> serviceItems = new ArrayList<>();

	/**
	 * Payment tiles from the "soukuan" array; the adapter holds this list, and click positions
	 * index it, so it is mutated in place on every reload.
	 */
	private List<ShoukuanBean> shoukuanItems = new ArrayList<>();
	private PersonDBManager personDbManager = null;
	/**
	 * Session token from preferences, appended to every request URL; it is re-read before actions
	 * that may follow a login, and an empty value means not logged in.
	 */
	private String session = "";

	private ShoukuanAdapter shoukuanAdapter = null;
	private ServiceItemAdapter serviceAdapter = null;
	/**
	 * Static hook run by service items with skip 7; because it is static, the last value passed to
	 * setActionCallback applies to every instance.
	 */
	public static ActionCallback actionCallback;
	/**
	 * One-shot guard for checkAppUpdate; it stays true until mainReceiver clears it, so the update
	 * prompt appears at most once between broadcasts.
	 */
	private boolean updateDialogShown = false;

	/**
	 * Tile tapped last; checkShoukuanOpen, checkScanArea and checkCompanyStatus read it after
	 * asynchronous steps, so it is set before the gate chain starts.
	 */
	private ShoukuanBean selectedShoukuan = null;

	/**
	 * Request code for the system location settings screen; whatever its result, coming back from
	 * it re-runs checkScanArea.
	 */
	private final int locationRequestCode = 200;
	/**
	 * Reload flag: 1 means the next show or successful login refetches tiles and service items,
	 * after which it is reset to 0.
	 */
	private int needReload = 0;
	/**
	 * Height of the service grid, 0 until the first layout pass or a later measurement in
	 * loadServiceGrid; it is passed to ServiceItemAdapter for cell sizing.
	 */
	private int changeGridHeight = 0;
	/**
	 * Height of the tile grid, measured once in the layout callback before the first loadHomeData,
	 * so ShoukuanAdapter is created with a non-zero value.
	 */
	private int shoukuanGridHeight = 0;
	/**
	 * Result of loadUserScanType, kept so checkScanArea can pass it on to the amount-entry screen
	 * at the end of the location chain.
	 */
	private UserScanTypeBean userScanType;

	public Fragment_Home_New() {
		super();
	}
	
	public static void setActionCallback(ActionCallback ac) {
		actionCallback = ac;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			session = PrefUtils.getString(getContext(), "session");
			// Refetches when either list is still empty, for example after a failed first load, or
			// when mainReceiver set needReload; both loaders run together so tiles and grid stay
			// in step.
			if (shoukuanItems.size() == 0 || serviceItems.size() ==0 || needReload == 1) {
				loadHomeData();
				loadServiceGrid();
				needReload = 0;
			}
			// Person info is fetched only for a logged-in session whose stored record is missing
			// or has an auth status other than 3; with an empty session no request is sent.
			if (!session.equals("") && (personDbManager.getPerson() == null || personDbManager.getPerson().getU_auth_status() != 3)) {
				loadPersonInfo();
			}
			if (personDbManager.getPerson() != null) {
				String fingerprint = PrefUtils
						.getValue(getContext(), "againlogin");
				String account = personDbManager.getPerson().getU_account();
				if (fingerprint.equals("1")) {
					String pingwd = PrefUtils.getValue(getContext(),
							account + "fingerprint_pwd");
					if (!pingwd.equals("")) {

					} else {
						String pingset = PrefUtils.getValue(getContext(),
								account + "fingerprint");
						if (pingset.equals("true")) {

						}
					}
				} else if (fingerprint.equals("3")) {

				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's XML layout params are not applied; the view is
		// kept because every lookup in initViews goes through rootView.
		rootView = inflater.inflate(R.layout.fra_home_new, null);

		// Read before anything else because every request method below appends it to its URL.
		session = PrefUtils.getString(getContext(), "session");

		// Must be set before initViews and onHiddenChanged call getPerson on it.
		personDbManager = CommonUtils.getPersonDBManager(getContext());

		// Registration here is paired with unregisterReceiver in onDestroy; the receiver only sets
		// flags for the next reload.
		IntentFilter intentf = new IntentFilter("Intent.ACTION_INSERT_MAIN");
		getActivity().registerReceiver(mainReceiver, intentf);

		// The guard prevents a second registration of the same instance when the view is
		// recreated, which EventBus rejects; onDetach unregisters.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		// Besides starting the IP lookup thread, fetchIp creates locationHandler, which the
		// geocoding thread later posts to, so it has to run before any location step.
		fetchIp();
		initViews();
		// The popup is requested on each view creation and again after a successful login result.
		loadActivityPopup();

		return rootView;
	}

	// BroadcastReceiver
	BroadcastReceiver mainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only flags are set here; the reload itself waits for the next onHiddenChanged(false)
			// or a RESULT_OK with request 99.
			needReload = 1;
			// Clearing this lets the next home data response show the update prompt again.
			updateDialogShown = false;
		}
	};

	@Override
	public void onResume() {
		// Auto-scroll is tied to resume and pause, so the carousel advances only while the
		// fragment is in the foreground; banner is assigned in initViews, which runs from
		// onCreateView before this.
		super.onResume();
		// 开始轮播
		banner.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 停止轮播
		banner.pause();
	}

	private void initViews() {

		topRightImage = (ImageView) rootView.findViewById(R.id.top_right);
		bgImage = (ImageView) rootView.findViewById(R.id.iv_bg);
		// Default notification icon; loadHomeData may later replace it with a server image from
		// the "tongz" key.
		topRightImage.setImageResource(R.drawable.title_tongzhi2x);
		topRightImage.setOnClickListener(this);
		rootView.findViewById(R.id.tv_change).setOnClickListener(this);

		shoukuanGrid = (GridView) rootView.findViewById(R.id.gv_shoukuan);
		progressLayout = (ProgressLinearLayout) rootView.findViewById(R.id.ll_progress);
		changeGrid = (GridView) rootView.findViewById(R.id.gv_changeImg);
		banner=(MZBannerView) rootView.findViewById(R.id.mMZBanner);

		// The tile grid's first layout pass starts the first data load, so shoukuanGridHeight is
		// already measured when ShoukuanAdapter is created with it.
		shoukuanGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener makes this a one-shot; left in place, every relayout would
				// refetch both lists.
				shoukuanGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int height_layout = shoukuanGrid.getHeight();
				int width_layout = shoukuanGrid.getWidth();
				shoukuanGridHeight  = shoukuanGrid.getHeight();
				loadHomeData();
				loadServiceGrid();
			}
				
		});

		// Measures the service grid once; loadServiceGrid also re-measures when the grid reports a
		// non-zero height.
		changeGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
            @Override  
            public void onGlobalLayout() {   
            	changeGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);   
                  
                int height_layout = changeGrid.getHeight();  //gridView高度  
                int width_layout = changeGrid.getWidth();    //gridView宽度  
                changeGridHeight = changeGrid.getHeight()  ;            
            }     
		});
		
		shoukuanGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Debounce: a second tap within the fast-click window is dropped so the gate
				// screens are not opened twice.
				if (CommonUtils.isFastClick()) {
					return;
				}

				// Stored before the gate because checkShoukuanOpen and the later scan steps read
				// the tile from this field, not from the click position.
				selectedShoukuan = shoukuanItems.get(position);

				// Re-read so a login finished elsewhere is seen before deciding whether to show
				// the login screen.
				session = PrefUtils.getString(getContext(), "session");
				// Gate: with no stored person or an empty session the login screen opens;
				// "againlogin" equal to "1" with a saved fingerprint password or fingerprint set
				// to "true" opens fingerprint login; "3" opens person login; anything else
				// proceeds to checkShoukuanOpen. All gate screens use request 99, whose RESULT_OK
				// branch reloads data but does not call checkShoukuanOpen, so the user taps the
				// tile again.
				if (personDbManager.getPerson() != null
						&& !session.equals("")) {
					String fingerprint = PrefUtils.getValue(getContext(), "againlogin");
					String account = personDbManager.getPerson().getU_account();
					if (fingerprint.equals("1")) {
						String pingwd = PrefUtils.getValue(getContext(), account + "fingerprint_pwd");
						if (!pingwd.equals("")) {
							Intent intent = new Intent(getContext(), LoginFingerActivity.class);
							startActivityForResult(intent, 99);
						} else {
							String pingset = PrefUtils.getValue(getContext(), account + "fingerprint");
							if (pingset.equals("true")) {
								Intent intent = new Intent(getContext(), LoginFingerActivity.class);
								startActivityForResult(intent, 99);
							} else {
								checkShoukuanOpen();
							}
						}
					} else if (fingerprint.equals("3")) {
						Intent intent = new Intent(getContext(), LoginPersonActivity.class);
						startActivityForResult(intent, 99);
					} else {
						checkShoukuanOpen();
					}
				} else {
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivityForResult(intent, 99);
				}
			}
		});
		// The click position indexes bannerItems, the same list handed to setPages, and the item
		// goes through the shared service routing.
		banner.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
			@Override
			public void onPageClick(View view, int position) {
				if (CommonUtils.isFastClick()) {
					return;
				}
				ServiceItemBean item = bannerItems.get(position);
				handleServiceItem(item);
			}
		});

		changeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (CommonUtils.isFastClick()) {
					return;
				}

				// Grid positions index serviceItems, which backs ServiceItemAdapter, so the item
				// matches the tapped cell.
				ServiceItemBean item = serviceItems.get(position);
				handleServiceItem(item);
			}
		});

		if (personDbManager.getPerson() != null) {
			String fingerprint = PrefUtils.getValue(getContext(), "againlogin");
			String account = personDbManager.getPerson().getU_account();
			if (fingerprint.equals("1")) {
				String pingwd = PrefUtils.getValue(getContext(),
						account + "fingerprint_pwd");
				if (!pingwd.equals("")) {

				} else {
					String pingset = PrefUtils.getValue(getContext(),
							account + "fingerprint");
					if (pingset.equals("true")) {

					}
				}
			} else if (fingerprint.equals("3")) {

			}
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.top_right: {
				// Opens the message list with a fixed title extra.
				intent = new Intent(getContext(), MessageListsActivity.class);
				intent.putExtra("title", "消息中心");
				startActivity(intent);
				break;
			}
			case R.id.tv_change: {
				// Fetches another batch of service items, replacing the grid's contents in place.
				loadServiceGrid();
				break;
			}
		}
	}

	private void handleServiceItem(final ServiceItemBean item) {
		// Skip 6 needs only real-name verification through PageNavigator; every other skip value
		// goes through the stricter certification check below.
		if (item.getSkip() == 6) {
			PageNavigator.requireRealNameThen(this, new Runnable() {
				@Override
				public void run() {
					Intent smartIntent = new Intent(getContext(), IntelligentCardActivity.class);
					startActivity(smartIntent);
				}
			});
		} else {
			// The Runnable runs only once the certification check passes; skip values not matched
			// below, such as 0 or 15, do nothing after it passes.
			PageNavigator.requireCertifiedThen(this, new Runnable() {
				@Override
				public void run() {
					if (item.getSkip() == 1) {
						// Skip 1 hands the whole item to the service web screen, but only when
						// skipValue is non-empty.
						if (!item.getSkipValue().equals("")) {
							Intent it = new Intent(getContext(),WebviewService1Activity.class);
							it.putExtra("title", item.getName());
							it.putExtra("service",item);
							startActivity(it);
						}
					} else if (item.getSkip() == 2) {
						// Skip 2 opens skipValue as a web page through PageNavigator.
						PageNavigator.openWebPage(Fragment_Home_New.this,item.getSkipValue());
					} else if (item.getSkip() == 3) {
						// Skip 3 only shows the item's message as a toast and does nothing when
						// the message is empty.
						if (!TextUtils.isEmpty(item.getMessage())) {
							ToastUtils.showToast(getContext(),item.getMessage());
						}
					} else if (item.getSkip() == 4) {
						Intent it = new Intent(getContext(),CardtestActivity.class);
						it.putExtra("title", item.getName());
						startActivity(it);
					} else if (item.getSkip() == 5) {
						Intent it = new Intent(getContext(),ApplyCardActivity.class);
						it.putExtra("title", item.getName());
						startActivity(it);
					} else if (item.getSkip() == 7) {
						// Skip 7 is delegated to the static callback; with no callback set nothing
						// happens.
						if (actionCallback != null) {
							actionCallback.onAction();
						}
					} else if (item.getSkip() == 8) {
						Intent it = new Intent(getContext(),ShareFriendsActivity.class);
						it.putExtra("title", item.getName());
						startActivity(it);
					} else if (item.getSkip() == 9) {
						Intent it = new Intent(getContext(),CouponsActivity.class);
						it.putExtra("title", item.getName());
						startActivity(it);
					} else if (item.getSkip() == 10) {
						Intent it = new Intent(getContext(),AppSigninActivity.class);
						it.putExtra("title", item.getName());
						startActivity(it);
					} else if (item.getSkip() == 11) {
						Intent it = new Intent(getContext(),KefuActivity.class);
						it.putExtra("title", item.getName());
						startActivity(it);
					} else if (item.getSkip() == 12) {
						// 信用卡
						loadCreditCardRepay();
					} else if (item.getSkip() == 13) {
						Intent it = new Intent(getContext(),ShareFriendsYsfActivity.class);
						it.putExtra("title", item.getName());
						// The share screen for skip 13 opens without a transition animation.
						it.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(it);
					} else if (item.getSkip() == 14) {
						Intent it = new Intent(getContext(),ApplyFreePosActivoty.class);
						it.putExtra("title", item.getName());
						startActivity(it);
					} else if (item.getSkip() == 20) {
						// Skip 20 passes skipValue as the URL to the plain web screen, again only
						// when non-empty.
						if (!item.getSkipValue().equals("")) {
							Intent it = new Intent(getContext(),WebviewServiceActivity.class);
							it.putExtra("title", item.getName());
							it.putExtra("url", item.getSkipValue());
							startActivity(it);
						}
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Returning from location settings re-runs the area check whatever the result code,
			// using the city and ip values held at that moment.
			case locationRequestCode: {
				checkScanArea();
				break;
			}
			case REQUEST_OPEN_SCAN: {
				if (resultCode == Activity.RESULT_OK) {
					// Once scanning has been opened successfully, the flow resumes at location
					// permission and geolocation.
					ensureLocationPermission();
				}
				break;
			}
			// Result of any login or fingerprint gate; only RESULT_OK refreshes the session, popup
			// and, if flagged, the home data.
			case 99:
				if (resultCode == Activity.RESULT_OK) {
					session = PrefUtils.getString(getContext(), "session");
					loadActivityPopup();
					if (needReload == 1) {
						loadHomeData();
						loadServiceGrid();
						needReload = 0;
					}

					if (personDbManager.getPerson() != null) {
						int auth_status = personDbManager.getPerson().getU_auth_status();
						// After login, an auth status of 4 or 1 shows the no-real-name popup.
						if (auth_status == 4 || auth_status == 1) {
							PageNavigator.showNoRealNamePopup(Fragment_Home_New.this);
						}

						String fingerprint = PrefUtils.getValue(getContext(), "againlogin");
						String account = personDbManager.getPerson().getU_account();
						if (fingerprint.equals("1")) {
							String pingwd = PrefUtils.getValue(getContext(), account + "fingerprint_pwd");
							if (!pingwd.equals("")) {

							} else {
								String pingset = PrefUtils.getValue(getContext(), account + "fingerprint");
								if (pingset.equals("true")) {

								}
							}
						} else if (fingerprint.equals("3")) {

						}
					}
				}
				break;
			case REQUEST_REAL_NAME:
				if (resultCode == Activity.RESULT_OK) {
					// A successful real-name step refreshes the stored person so later gates see
					// the new auth status.
					loadPersonInfo();
				}
				break;
			default:
				break;
		}
	}

	public void checkShoukuanOpen() {
		// Precondition: selectedShoukuan is set by the tile click. A tile whose open flag is not 1
		// only shows its own message and no request is sent.
		if (selectedShoukuan.getOpen() != 1) {
			ToastUtils.showToast(getContext(), selectedShoukuan.getMessage());
			return;
		}
		// The tile's type goes with the session to the limit check; the server's ec code chooses
		// the next step.
		String url = AppConstants.moneyUserLimitUrl + session + "&type=" + selectedShoukuan.getType();

		HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object t) {
				parseResponse((String) t);
			};

			protected void parseResponse(String response) {

				int code;
				JSONObject jo;
				String message;
				try {
					jo = new JSONObject(response);
					code = jo.getInt("ec");
					message = jo.getString("em");
					if (code == 200) {
						// Tile id 2 starts the scan chain; ids 1 and 3 use data.flag to pick the
						// new (flag 1) or old payment screen; other ids do nothing on 200.
						if (selectedShoukuan.getId() == 2) {
							loadUserScanType();
						} else if (selectedShoukuan.getId() == 1
								|| selectedShoukuan.getId() == 3) {
							JSONObject data = jo.getJSONObject("data");
							int newZhuantiao = data.getInt("flag");
							if (newZhuantiao == 1) {
								Intent intent = new Intent(getContext(),ShoukuanNewActivity.class);
								intent.putExtra("sk", selectedShoukuan);
								startActivity(intent);
							} else {
								Intent intent = new Intent(getContext(),ShoukuanActivity.class);
								intent.putExtra("sk", selectedShoukuan);
								startActivity(intent);
							}
						}
					} else if (code == 202) {

						// A 202 reply carries an integer limit code in data: 1 opens real name and
						// 2 real status, both with REQUEST_REAL_NAME; 3, 5 or 7 show the equipment
						// popup; 4 the VIP popup; 10001 opens the deposit screen with request 906.
						// Nothing happens when no person is stored.
						if (personDbManager.getPerson() != null) {
							int status_limit = jo.getInt("data");
							int auth = personDbManager.getPerson().getU_auth_status();
							if (status_limit == 1) {
								Intent intent = new Intent(getContext(),RealNameActivity_A.class);
								intent.putExtra("auth", auth);
								startActivityForResult(intent, REQUEST_REAL_NAME);
							} else if (status_limit == 2) {
								Intent intent = new Intent(getContext(),RealStatusActivity.class);
								intent.putExtra("auth", auth);
								startActivityForResult(intent, REQUEST_REAL_NAME);
							} else if (status_limit == 3 || status_limit == 5
									|| status_limit == 7) {
								PageNavigator.showEquipPopup(Fragment_Home_New.this);
							} else if (status_limit == 4) {
								PageNavigator.showVipPopup(Fragment_Home_New.this);
							} else if (status_limit == 10001) {
								Intent intent = new Intent(getContext(),YajinVipActivcity.class);
								startActivityForResult(intent,906);
							}
						}

					} else {
						// Any other code shows the server's em text.
						ToastUtils.showToast(getContext(), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog is shown on start and dismissed in onFinish.
				CommonUtils.showProgressDialog("请稍候...", getActivity());
			}

			@Override
			public void onFinish() {
				super.onFinish();
				CommonUtils.dismissProgressDialog();
			}
		});
	}

	/**
	 * Written by the lookup thread and read by checkScanArea; until that thread finishes it is
	 * null, and string concatenation then puts the text null into the URL.
	 */
	private String ip;

	private void fetchIp() {
		// A Handler built with no arguments binds to the current thread's looper, here the main
		// thread, so the geocoding thread's messages run checkScanArea on the UI thread.
		locationHandler = new LocationHandler();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The IP lookup runs off the main thread because it may do network I/O.
				ip = IpUtils.getIpAddress();
			}
		}).start();
	}

	private Handler locationHandler;

	/**
	 * Both 1112 (city resolved) and 1113 (lookup failed) run checkScanArea; after a failure city
	 * keeps its previous value, which starts as empty.
	 */
	private class LocationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1112:
				case 1113: {
					checkScanArea();
					break;
				}
				default:
					break;
			}
		}
	}

	private void checkScanArea() {
		// Shown directly instead of in onStart; it is dismissed once a response is parsed or the
		// request fails.
		loadingDialog.show();
		// The area check sends the session, the geocoded city and the background-fetched ip; the
		// server decides whether scanning is allowed there.
		String url = AppConstants.allowPayAreaScanUrl + session + "&city="
				+ city + "&ip=" + ip;
		HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object t) {
				parseResponse((String) t);
			};

			protected void parseResponse(String response) {
				super.onSuccess(response);
				loadingDialog.dismiss();
				int code;
				JSONObject jo;
				String message;
				try {
					jo = new JSONObject(response);
					code = jo.getInt("ec");
					message = jo.getString("em");
					// On 200 the amount-entry screen opens, titled with the selected tile's name
					// and carrying the scan type from loadUserScanType.
					if (code == 200) {
						Intent intent = new Intent(getContext(), EwmInputMoneyActivity.class);
						intent.putExtra("title", selectedShoukuan.getName());
						intent.putExtra("userScanTypeBean", userScanType);
						startActivity(intent);
					} else {
						ToastUtils.showToast(getContext(), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				loadingDialog.dismiss();
			}
		});
	}

	private void loadUserScanType() {
		// Only the session is sent; the reply decides between the company path and the personal
		// scan path.
		String url = AppConstants.userScanTypeUrl + session;
		
		HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object t) {
				parseResponse((String) t);
			};

			protected void parseResponse(String response) {

				int code;
				JSONObject jo;
				String message;

				try {
					jo = new JSONObject(response);
					code = jo.getInt("ec");
					message = jo.getString("em");
					if (code == 200) {
						JSONObject data = jo.getJSONObject("data");
						Gson gson = new Gson();
						userScanType = gson.fromJson(data.toString(), UserScanTypeBean.class);
						if (userScanType != null) {
							// Type 1 goes to the company status check. For type 2, status 1 opens
							// the scan-opening screen and any other status goes straight to
							// location permission. Other types do nothing.
							if (userScanType.getType() == 1) {
								checkCompanyStatus();
							} else if (userScanType.getType() == 2) {
								if (userScanType.getStatus() == 1) {
									
									// The opening screen needs the register block's ID dates, card
									// and message; without that block nothing opens.
									if(userScanType.getRegister()!=null){
										Intent intent = new Intent(getContext(),EwmPayOpenActivity.class);
										intent.putExtra("title", "开通扫码");
										intent.putExtra("idNoStartDate", userScanType.getRegister().getIdNoStartDate()); //身份证有效日期
										intent.putExtra("idNoEndDate", userScanType.getRegister().getIdNoEndDate()); //身份证有效日期
										intent.putExtra("card", userScanType.getRegister().getCard());
										intent.putExtra("msg", userScanType.getRegister().getMsg());
										// Uses REQUEST_OPEN_SCAN so a successful opening continues
										// to the location step in onActivityResult.
										startActivityForResult(intent, REQUEST_OPEN_SCAN);
									}
									
								} else {
									ensureLocationPermission();
								}
							}
						}
					} else {
						ToastUtils.showToast(getContext(), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				loadingDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loadingDialog.dismiss();
			}
		});
	}

	private void ensureLocationPermission() {
		// Every caller goes through this single entry point, so the permission flow is the same
		// from the tile chain, the scan-opening result and the EventBus event.
		requestLocationPermission();
	}

	private void requestLocationPermission() {
		// The helper asks for fine location under REQUEST_LOCATION_PERMISSION and reports back
		// through the PermissionCallback methods on this fragment.
		PermissionHelper.with(this)
				.requestCode(REQUEST_LOCATION_PERMISSION)
				.permission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})
				.rationale(new PermissionRationaleListener() {
					@Override
					public void showRequestPermissionRationale(int requestCode, PermissionRequest request) {
						// When a rationale is needed, the helper's own dialog is shown for the
						// pending request before the system prompt.
						PermissionHelper.rationaleDialog(activity, request).show();
					}
				})
				.send();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Forwards the system result to the helper, which then calls onPermissionsGranted or
		// onPermissionsDenied on this fragment.
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		if (requestCode == REQUEST_LOCATION_PERMISSION) {
			// Only a grant for the location request moves on to resolving the device location.
			resolveLocation();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (requestCode == REQUEST_LOCATION_PERMISSION) {
			// A denial ends the chain with a toast; nothing retries automatically.
			ToastUtils.showToast(getContext(), "我们需要的权限被您禁止，请手动设置");
		}
	}

	/**
	 * Coordinates and place names kept as strings, with an empty string meaning unknown. They
	 * persist between calls, so when a later lookup returns no location the previous coordinates
	 * are used again.
	 */
	String latitude = "";
	String longitude = "";
	String province = "";
	String city = "";

	private void resolveLocation() {
		// Tries the shared LocationUtils instance first and falls back to a new instance when it
		// returns no location.
		Location location = LocationUtils.getInstance(getContext()).getLocation();
		if (location == null) {
            location = new LocationUtils(getContext()).getLocation();
        }
		if (location != null) {
			latitude = "" + location.getLatitude();
			longitude = "" + location.getLongitude();
		}
		// Empty coordinates mean no location was ever obtained; the user is pointed at location
		// settings instead of geocoding.
		if (latitude.equals("") || longitude.equals("")) {
			// 定位失败，弹出GPS设置提示
			promptLocationSettings();
			return;
		}

		// Geocoder.getFromLocation can block on network I/O, so it runs on a worker thread and
		// reports through locationHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(getContext());
				List<Address> addList = null;
				try {
					if (latitude.equals("") || longitude.equals("")) {
						locationHandler.sendEmptyMessage(1113);
					} else {
                        addList = geocoder.getFromLocation(
                                Double.parseDouble(latitude),
                                Double.parseDouble(longitude), 1);
                        if (addList != null && addList.size() > 0) {
                            Address address = addList.get(0);
                            // Province is stored, but only city is sent in the area check.
                            province = address.getAdminArea();
                            city = address.getLocality();
                            // 1112 signals that city is filled in; both outcomes lead to
                            // checkScanArea on the main thread.
                            locationHandler.sendEmptyMessage(1112);
                        } else {
                            locationHandler.sendEmptyMessage(1113);
                        }
                    }
                } catch (IOException e) {
					e.printStackTrace();
					// An I/O failure is reported as 1113, so the area check still runs with the
					// current city value.
					locationHandler.sendEmptyMessage(1113);
				}
			}
		}).start();
	}

	public void promptLocationSettings() {
		// LOCATION_MODE exists only from KITKAT on; on older versions this method does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				int locationMode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
				// The dialog appears only when location is off or GPS-only; in other modes nothing
				// is shown even though the lookup failed.
				if (locationMode == Settings.Secure.LOCATION_MODE_OFF
						|| locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle("打开定位服务");
					builder.setMessage("无法定位，请打开定位服务进行设置，选择GPS,WLAN,移动网络");
					builder.setCancelable(false);// 禁止用户取消
					// 确定
					builder.setPositiveButton(R.string.confirm,
							(dialogInterface, i) -> {
								Intent intent1 = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// Coming back from settings lands on locationRequestCode, which
								// re-runs checkScanArea.
								startActivityForResult(intent1, locationRequestCode);
								dialogInterface.dismiss();
							});
					// 取消
					builder.setNegativeButton(R.string.cancel,
							(dialogInterface, i) -> dialogInterface.dismiss());
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refresh(String msg) {
		// Only the "ewm_open" message restarts the location step; any other string posted to the
		// bus is ignored here.
		if ("ewm_open".equals(msg)) {
			ensureLocationPermission();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the guarded registration in onCreateView.
		EventBus.getDefault().unregister(this);
	}

	public void loadHomeData() {
		// Tiles, banner, app update settings and header images all come from this one response.
		String url = AppConstants.indexMessageUrl + session;
		HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object t) {
				parseResponse((String) t);
			}

			protected void parseResponse(String response) {
				JSONObject jo;
				int code;
				try {
					jo = new JSONObject(response);
					code = jo.getInt("ec");
					if (code == 200) {
						// Both lists are cleared in place before parsing so a reload replaces the
						// items; the adapters and carousel keep references to these same lists.
						shoukuanItems.clear();
						bannerItems.clear();
						// Each getX call below throws JSONException on a missing key, which skips
						// the rest of this block and leaves the lists as filled up to that point.
						JSONObject data = jo.getJSONObject("data");
						String name = data.getString("name");
						// 公告
						String notify = data.getString("pos_notify");
						PrefUtils.putValue(getContext(), "pos_notify",notify);
						// 收款
						JSONArray shoukuan = data.getJSONArray("soukuan");
						for (int i = 0; i < shoukuan.length(); i++) {
							Gson gson = new Gson();
							ShoukuanBean item = gson.fromJson(shoukuan.get(i).toString(),ShoukuanBean.class);
							shoukuanItems.add(item);
						}
						// The adapter is built once with the tile grid height measured in the
						// layout callback; later loads only notify it of the new contents.
						if (shoukuanAdapter == null) {
							shoukuanAdapter = new ShoukuanAdapter(shoukuanItems, getContext(), shoukuanGridHeight);
							shoukuanGrid.setAdapter(shoukuanAdapter);
						} else {
							shoukuanAdapter.notifyDataSetChanged();
						}
						// 轮播
						JSONArray bannerArray = data.getJSONArray("banner");
						for (int i = 0; i < bannerArray.length(); i++) {
							Gson gson = new Gson();
							ServiceItemBean item = gson.fromJson(bannerArray.get(i).toString(),ServiceItemBean.class);
							bannerItems.add(item);
						}
						// With zero or one page the indicator is hidden, and auto-scroll starts
						// only with two or more pages.
						if (bannerItems.size() < 2) {
							banner.setIndicatorVisible(false);
						} else {
							banner.setIndicatorVisible(true);
						}
						banner.setPages(bannerItems,bannerCreator);
						//开始自动轮播
						if (bannerItems.size() > 1) {
							banner.start();
						}
						// 全局
						JSONObject app_config = data.getJSONObject("app_config");
						// The update prompt is driven from the same response; see checkAppUpdate
						// for its one-shot rule.
						checkAppUpdate(app_config);
						JSONObject icon = data.getJSONObject("icon");
						// Both icon keys are optional, so has is checked first to avoid the
						// exception getString would throw.
						if (icon.has("mine_bg")) {
							String mine_bg = icon.getString("mine_bg");
							PrefUtils.putValue(getContext(), "mine_bg", mine_bg);
						}
						if(icon.has("tongz")){
							String tongz = icon.getString("tongz");
							PrefUtils.putValue(getContext(), "icon_tongzhi", tongz);
							// An empty icon value restores the built-in icon at 0.8 scale;
							// otherwise the image is loaded from the given URL.
							if (tongz.equals("")) {
								topRightImage.setScaleX((float) 0.8);
								topRightImage.setScaleY((float) 0.8);
								topRightImage.setImageResource(R.drawable.title_tongzhi2x);
							} else {
								Glide.with(Fragment_Home_New.this).load(tongz)
										.into(topRightImage);
							}
						}

						// top_banner and its image, url and name keys are required; a missing one
						// throws and ends parsing.
						JSONObject top_image = data.getJSONObject("top_banner");
						String img = top_image.getString("image");
						String url1 = top_image.getString("url");
						String titl1 = top_image.getString("name");
						Glide.with(Fragment_Home_New.this)
								.load(img)
								.asBitmap()
								.diskCacheStrategy(DiskCacheStrategy.ALL)// 让Glide既缓存全尺寸图片，下次在任何ImageView中加载图片的时候，全尺寸的图片将从缓存中取出。
								.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
								.into(bgImage);

						// A click handler is attached only when the URL is non-empty, and it opens
						// the web screen with the banner's name as title.
						if (!TextUtils.isEmpty(url1)) {
							bgImage.setOnClickListener(v -> {
								openWebPage(titl1,url1,v);
							});
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			private void openWebPage(String titl1, String url1, View v) {
				Intent intent = new Intent(getContext(),WebviewServiceActivity.class);
				intent.putExtra("title", titl1);
				intent.putExtra("url", url1);
				startActivity(intent);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				// Any network failure shows a generic check-network toast; the lists keep their
				// previous contents.
				ToastUtils.showToast(getActivity(), "请检查网络");
			}

			@Override
			public void onStart() {
				super.onStart();
				// The progress overlay covers the request from start to finish, whether it
				// succeeds or fails.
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
	 * All four keys are required; a missing one is caught by the broad catch and nothing is stored
	 * or shown. The download address is saved even when no update is offered.
	 */
	public void checkAppUpdate(JSONObject app_config) {
		try {
			int update = app_config.getInt("update");
			int force = app_config.getInt("force");
			String url = app_config.getString("address");
			String description = app_config.getString("content");
			PrefUtils.putValue(getContext(), "app_address", url);
			if(!updateDialogShown){
				// The guard is set before update is tested, so a response with update 0 also uses
				// up the one-shot until mainReceiver resets it; a later update 1 in the same
				// session would then not be offered.
				updateDialogShown = true;
				if (update == 1) {
					// force 1 builds a forced download and any other value an optional one; the
					// builders differ in nothing else.
					if (force == 1) {
						AppDownloader mDownloader = new AppDownloader.Builder(getActivity())
								.setUrl(url)
								.setTitle("版本更新")
								.setAppName(getString(com.wintone.R.string.app_name))
								.setDescription(description)
								.setForce(true)
								.build();
						mDownloader.startDownload();
					} else {
						AppDownloader mDownloader = new AppDownloader.Builder(getActivity())
								.setUrl(url)
								.setTitle("版本更新")
								.setAppName(getString(com.wintone.R.string.app_name))
								.setDescription(description)
								.setForce(false)
								.build();
						mDownloader.startDownload();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadServiceGrid() {
		// Each call asks for a new batch, which is how tv_change rotates the grid.
		String url = AppConstants.anotherBatchUrl + session;
		HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object t) {
				parseResponse((String) t);
			}

			protected void parseResponse(String response) {
				JSONArray jo1;
				JSONObject jo;
				int code;
				try {
					jo = new JSONObject(response);
					code = jo.getInt("ec");
					if (code == 200) {
						serviceItems.clear();
						JSONObject data = jo.getJSONObject("data");
						jo1 = data.getJSONArray("detail");
						for (int i = 0; i < jo1.length(); i++) {
							Gson gson = new Gson();
							ServiceItemBean item = gson.fromJson(jo1.get(i).toString(),ServiceItemBean.class);
							serviceItems.add(item);
						}
						// Re-measures when the grid now has a height, so the adapter does not get
						// a stale zero once layout has happened.
						if(changeGrid.getHeight()!=0){
							changeGridHeight = changeGrid.getHeight();
						}
						// The adapter is created once; later batches reach it through the shared
						// list, and only the height is pushed through setTotalWidth.
						if (serviceAdapter == null) {
							serviceAdapter = new ServiceItemAdapter(getActivity(), serviceItems, changeGridHeight);
							changeGrid.setAdapter(serviceAdapter);
						}else{
							serviceAdapter.setTotalWidth(changeGridHeight);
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

	public void loadPersonInfo() {
		String url = AppConstants.personalInfoUrl + session;
		HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object t) {
				parseResponse((String) t);
			}

			protected void parseResponse(String response) {
				int code;
				JSONObject jo;
				try {
					jo = new JSONObject(response);
					code = jo.getInt("ec");
					if (code == 200) {
						JSONObject data = jo.getJSONObject("data");
						Gson gson = new Gson();
						PersonBean personBean = gson.fromJson(data.toString(),PersonBean.class);
						// The saved record is what the gates, the 202 handlers and onHiddenChanged
						// read back through getPerson.
						personDbManager.savePerson(personBean);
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

	public void loadActivityPopup() {
		String url = AppConstants.indexActivityPopupUrl + session;
		HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object t) {
				parseResponse((String) t);
			}

			protected void parseResponse(String response) {
				int code;
				JSONObject jo;
				try {
					jo = new JSONObject(response);
					code = jo.getInt("ec");
					if (code == 200) {
						JSONObject data = jo.getJSONObject("data");
						Gson gson = new Gson();
						IndexActivityPopupBean item = gson.fromJson(data.toString(),IndexActivityPopupBean.class);
						// Every 200 response shows a new popup, so each call (view creation, login
						// result) can stack another dialog.
						showActivityPopup(item);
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

	private void checkCompanyStatus() {
		String url = AppConstants.companyAuthUrl + session;
		HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object t) {
				parseResponse((String) t);
			};

			protected void parseResponse(String response) {
				int code;
				JSONObject jo;
				String message;
				try {
					jo = new JSONObject(response);
					code = jo.getInt("ec");
					message = jo.getString("em");
					if (code == 200) {
						JSONObject data = jo.getJSONObject("data");
						// sr_status 3 opens the dynamic scan screen with the tile's name; 1 or 2
						// means the merchant details are under review; any other value opens
						// company registration.
						int status = data.getInt("sr_status");
						if (status == 3) {
							Intent intent = new Intent(getContext(), DongTaiScanActivity.class);
							intent.putExtra("title", selectedShoukuan.getName());
							startActivity(intent);

						} else if (status == 1 || status == 2) {
							ToastUtils.showToast(getContext(), "商户信息审核中");
						} else {
							Intent intent = new Intent(getContext(),OpenCompanyActivity.class);
							startActivityForResult(intent, REQUEST_OPEN_COMPANY);
						}
					} else if (code == 202) {
						// The 202 limit codes are handled exactly as in checkShoukuanOpen.
						if (personDbManager.getPerson() != null) {
							int status_limit = jo.getInt("data");
							int auth = personDbManager.getPerson().getU_auth_status();
							if (status_limit == 1) {
								Intent intent = new Intent(getContext(),RealNameActivity_A.class);
								intent.putExtra("auth", auth);
								startActivityForResult(intent, REQUEST_REAL_NAME);
							} else if (status_limit == 2) {
								Intent intent = new Intent(getContext(),RealStatusActivity.class);
								intent.putExtra("auth", auth);
								startActivityForResult(intent, REQUEST_REAL_NAME);
							} else if (status_limit == 3 || status_limit == 5
									|| status_limit == 7) {
								PageNavigator.showEquipPopup(Fragment_Home_New.this);
							} else if (status_limit == 4) {
								PageNavigator.showVipPopup(Fragment_Home_New.this);
							} else if (status_limit == 10001) {
								Intent intent = new Intent(getContext(),YajinVipActivcity.class);
								startActivityForResult(intent,906);
							}
						}
					} else {
						ToastUtils.showToast(getContext(), message);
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

	private void loadCreditCardRepay() {
		String url = AppConstants.repaymentIndexUrl + session;
		HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object t) {
				parseResponse((String) t);
			};

			protected void parseResponse(String response) {
				int code;
				JSONObject jo;
				JSONObject data;
				String message, repay_url, pact_url, title;
				int status;
				try {
					jo = new JSONObject(response);
					code = jo.getInt("ec");
					message = jo.getString("em");
					// All four keys are required on 200, though only status, repay_url and title
					// decide where to go; a missing key throws and nothing opens.
					if (code == 200) {
						data = jo.getJSONObject("data");
						status = data.getInt("status");
						repay_url = data.getString("repay_url");
						pact_url = data.getString("pact_url");
						title = data.getString("title");
						// Status 1 passes the whole data object as a JSON string to the credit
						// card screen; any other status opens repay_url in the web screen.
						if (status == 1) {
							Intent intent = new Intent(getContext(), CreditCardPersonActivity.class);
							intent.putExtra("data", data.toString());
							startActivity(intent);
						} else {
							Intent intent = new Intent(getContext(),WebviewServiceActivity.class);
							intent.putExtra("title", title);
							intent.putExtra("url", repay_url);
							startActivity(intent);
						}
					} else {
						ToastUtils.showToast(getContext(), message);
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
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreateView.
		getActivity().unregisterReceiver(mainReceiver);
	}


	@SuppressLint("ResourceType")
	public void showActivityPopup(IndexActivityPopupBean item) {

		View v = LayoutInflater.from(activity).inflate(R.layout.dialog_activity_popup, null);
		// The dialog cannot be cancelled by back or an outside tap; only the buttons below, whose
		// actions dismiss it, close it.
		final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.dialog).create();
		dialog.setCancelable(false);
		dialog.setView(v);
		dialog.show();

		LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll_protocol);
		TextView tv = (TextView) v.findViewById(R.id.tv_confrim);
		CheckBox cb = (CheckBox) v.findViewById(R.id.cb_xieyi1);
		Button btn1 = (Button) v.findViewById(R.id.btn_back);
		Button btn2 = (Button) v.findViewById(R.id.btn_go);
		TextView tv2 = (TextView) v.findViewById(R.id.tv_private1);
		WebView webview = (WebView) v.findViewById(R.id.tv_content);

		// Downloads started inside the popup are handed to a browsable VIEW intent rather than
		// handled by the WebView.
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.addCategory("android.intent.category.BROWSABLE");
				intent.setData(Uri.parse(url));//url为你要链接的地址
				startActivity(intent);
			}
		});
		// Smaller text and narrow-column layout fit the HTML into the dialog's width.
		webview.getSettings().setTextZoom(90);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// http and https links open in the app's web screen with an empty title; other
				// schemes go to ACTION_VIEW, where a failure such as no handling app is only
				// logged. Returning true keeps the popup's WebView from navigating itself.
				if (url.startsWith("http") || url.startsWith("https")) {
					Intent intent = new Intent(activity, WebviewServiceActivity.class);
					intent.putExtra("title", "");
					intent.putExtra("url", url);
					startActivity(intent);
				} else {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					} catch (Exception e) {
						Log.d("Exception",e.toString());
					}
				}
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = "";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					url = request.getUrl().toString();
				} else {
					url = request.toString();
				}

				if (url.startsWith("http") || url.startsWith("https")) {
					Intent intent = new Intent(activity, WebviewServiceActivity.class);
					intent.putExtra("title", "");
					intent.putExtra("url", url);
					startActivity(intent);
				} else {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					} catch (Exception e) {
						Log.d("Exception",e.toString());
					}

				}
				return true;
			}
		});
		// The content is an HTML string with no base URL, so relative links have nothing to
		// resolve against.
		webview.loadDataWithBaseURL(null, item.getContent(), "text/html; charset=utf-8", "utf-8", null);

		// Button visibility follows the button count: 0 hides both, 1 shows only btn1, 2 or more
		// show both; extra entries beyond two are ignored.
		btn2.setVisibility(item.getButton() != null && item.getButton().size() > 1 ? View.VISIBLE : View.GONE);
		btn1.setVisibility(item.getButton() == null || item.getButton().size() == 0 ? View.GONE : View.VISIBLE);

		if (item.getButton() != null && item.getButton().size() > 0) {
			btn1.setText(item.getButton().get(0).getName());
			// Color.parseColor throws IllegalArgumentException for an unparseable color string.
			btn1.setTextColor(Color.parseColor(item.getButton().get(0).getFont_color()));
			btn1.setOnClickListener((v12) -> {
				// Skip "3" asks the server about the link through openMapLink, which closes the
				// dialog only on a 200 reply; skip "2" with an empty URL leaves the dialog open.
				if (item.getButton().get(0).getSkip().equals("1")) { //关闭
					dialog.dismiss();
				} else if (item.getButton().get(0).getSkip().equals("2")) { //网页
					if (!TextUtils.isEmpty(item.getButton().get(0).getUrl())) {
						Intent intent = new Intent(activity, WebviewServiceActivity.class);
						intent.putExtra("url", item.getButton().get(0).getUrl());
						startActivity(intent);
						dialog.dismiss();
					}
				} else if (item.getButton().get(0).getSkip().equals("3")) {
					if (!TextUtils.isEmpty(item.getButton().get(0).getUrl())) {
						openMapLink(item.getButton().get(0).getUrl(), dialog);
					}
				}
			});

			if (item.getButton().size() > 1) {
				btn2.setText(item.getButton().get(1).getName());
				btn2.setTextColor(Color.parseColor(item.getButton().get(1).getFont_color()));
				// The second button follows the same skip rules using the entry at index 1.
				btn2.setOnClickListener((v1) -> {
					if (item.getButton().get(1).getSkip().equals("1")) { //关闭
						dialog.dismiss();
					} else if (item.getButton().get(1).getSkip().equals("2")) { //网页
						if (!TextUtils.isEmpty(item.getButton().get(1).getUrl())) {
							Intent intent = new Intent(activity, WebviewServiceActivity.class);
							intent.putExtra("url", item.getButton().get(1).getUrl());
							startActivity(intent);
							dialog.dismiss();
						}
					} else if (item.getButton().get(1).getSkip().equals("3")) {
						if (!TextUtils.isEmpty(item.getButton().get(1).getUrl())) {
							openMapLink(item.getButton().get(1).getUrl(), dialog);
						}
					}
				});
			}
		}

		// The agreement row appears only when the popup carries a protocol URL; tapping its text
		// opens that URL.
		if (!TextUtils.isEmpty(item.getProtocol())) {
			ll.setVisibility(View.VISIBLE);
			tv2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,WebviewServiceActivity.class);
					intent.putExtra("title", "服务协议");
					intent.putExtra("url", item.getProtocol());
					startActivity(intent);
				}
			});

			// Checking the box enables both buttons. Unchecking disables only a button whose
			// protocol_must is 1; for example, with protocol_must 1 on button 0 and 0 on button 1,
			// only btn1 turns gray and unclickable.
			cb.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (isChecked) {
					btn1.setClickable(true);
					btn1.setTextColor(getResources().getColor(R.color.white));
					btn1.setBackgroundResource(R.drawable.rect_red);

					btn2.setClickable(true);
					btn2.setTextColor(getResources().getColor(R.color.white));
					btn2.setBackgroundResource(R.drawable.rect_red);
				} else {
					if (item.getButton() != null && item.getButton().size() > 0 && item.getButton().get(0).getProtocol_must() == 1) {
						btn1.setClickable( false);
						btn1.setTextColor(getResources().getColor(R.color.gray_A8));
						btn1.setBackgroundResource(R.drawable.rect_gray_new);
					} else {
						btn1.setClickable( true);
						btn1.setTextColor(getResources().getColor(R.color.white));
						btn1.setBackgroundResource(R.drawable.rect_red);
					}

					if(item.getButton() != null && item.getButton().size() > 1 && item.getButton().get(1).getProtocol_must() == 1){
						btn2.setClickable(false);
						btn2.setTextColor(getResources().getColor(R.color.gray_A8));
						btn2.setBackgroundResource(R.drawable.rect_gray_new);
					}else{
						btn2.setClickable(true);
						btn2.setTextColor(getResources().getColor(R.color.white));
						btn2.setBackgroundResource(R.drawable.rect_red);
					}
				}
			});
		} else {
			ll.setVisibility(View.GONE);
		}
	}

	private void openMapLink(String map, AlertDialog dialog) {
		// The map value, the shared parameters and the session are joined into the query
		// unencoded.
		String url = "https://api.service.example/api.php?" + "map="+ map + AppConstants.commonParams + "&plum_session_api=" + session;

		HttpRequest.get(getActivity(), url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object t) {
				parseResponse((String) t);
			}

			protected void parseResponse(String response) {
				JSONObject jo;
				int code;
				String message;
				try {
					jo = new JSONObject(response);
					code = jo.getInt("ec");
					message = jo.getString("em");
					if (code == 200) {

						JSONObject data = jo.getJSONObject("data");
						// On a 200 reply, type 1 only shows the message, and any other type opens
						// data.url when non-empty; the dialog is dismissed in both cases.
						if (data.getInt("type") == 1) {

							if (!TextUtils.isEmpty(message)) {
								ToastUtils.showToast(activity, message);
							}
						} else {
							String url = data.getString("url");
							if (!TextUtils.isEmpty(url)) {
								Intent intent = new Intent(activity,WebviewServiceActivity.class);
								intent.putExtra("url", url);
								startActivity(intent);
							}
						}
						dialog.dismiss();
					} else {
						// Any other code keeps the popup open and shows the server message if
						// there is one.
						if (!TextUtils.isEmpty(message)) {
							ToastUtils.showToast(activity, message);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				// Dismissed on failure and again in onFinish.
				loadingDialog.dismiss();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				loadingDialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				loadingDialog.show();
			}
		});
	}

	/**
	 * The carousel calls this for each page to get a fresh holder.
	 */
	MZHolderCreator<ServiceItemHolder>  bannerCreator = new MZHolderCreator<ServiceItemHolder>() {
		@Override
		public ServiceItemHolder createViewHolder() {
			return new ServiceItemHolder();
		}
	};

	/**
	 * createView must run before onBind because it stores the ImageView that onBind fills; the
	 * image loads from the item's image URL through Universal Image Loader.
	 */
	public static class ServiceItemHolder implements MZViewHolder<ServiceItemBean> {

		private ImageView imageView;

		@Override
		public View createView(Context context) {
			View view = LayoutInflater.from(context).inflate(R.layout.banner_item_margin, null);
			imageView = (ImageView) view.findViewById(R.id.iv);
			return view;
		}

		@Override
		public void onBind(Context context, int position, ServiceItemBean data) {
			//数据绑定
			ImageLoader.getInstance().displayImage(data.getImage(), imageView);
		}
	}

	/**
	 * Same pattern as ServiceItemHolder for payment tile items, inflating item_home_sk and binding
	 * the tile image into img_shuaka.
	 */
	public static class ShoukuanHolder implements MZViewHolder<ShoukuanBean> {

		private ImageView imageView;

		@Override
		public View createView(Context context) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_home_sk, null);
			imageView = (ImageView) view.findViewById(R.id.img_shuaka);
			return view;
		}

		@Override
		public void onBind(Context context, int position, ShoukuanBean data) {
			//数据绑定
			ImageLoader.getInstance().displayImage(data.getImage(), imageView);
		}
	}

}
