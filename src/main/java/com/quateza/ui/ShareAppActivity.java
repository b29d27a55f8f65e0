/*
 * Builds a referral screen with a banner carousel, a balance panel, a grid of referred people and
 * a grid of share methods, all filled from one server response. A second request fetches the share
 * content (title, text, link, image and QR page) that the share methods send. onCreate reads the
 * session from preferences, creates the QQ and WeChat SDK handles, wires the views and then fires
 * both requests. The responses write shared fields (the three lists, targetUrl, shareContent,
 * errorMessage) that the click handlers later read. onActivityResult repeats the loads when listed
 * request codes return RESULT_OK.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quateza.adapter.ScoresActivityAdapter;
import com.quateza.adapter.ShareMoneyAdapter;
import com.quateza.bean.ScoresActivityBean;
import com.quateza.bean.ServiceItemBean;
import com.quateza.bean.ShareContent;
import com.quateza.bean.ShareMoney1;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomDialog;
import com.quateza.views.ProgressLinearLayout;
import com.quateza.views.RiseNumberTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareAppActivity extends BaseRedActivity implements View.OnClickListener {

	private TextView topTitle, title1View, title2View, withdrawView,
			rightTitleView;
	private RiseNumberTextView balanceText;
	private ImageView backView;
	private MZBannerView bannerView;
	private GridView downPersonGrid, shareTypeGrid;
	private LinearLayout balanceLayout;
	/**
	 * The three list objects are created once and handed to the adapters and the banner, so
	 * reloads must clear and refill these same instances rather than assign new lists.
	 */
	private List<ServiceItemBean> bannerItems = new ArrayList<ServiceItemBean>();
	private List<ShareMoney1> downPersonList = new ArrayList<ShareMoney1>();
	private List<ScoresActivityBean> shareTypeList = new ArrayList<ScoresActivityBean>();
	private ProgressLinearLayout progressLayout;
	private ShareMoneyAdapter downPersonAdapter;
	private ScoresActivityAdapter shareTypeAdapter;
	private PersonDBManager personDbManager = null;
	/**
	 * Raw server text for the balance, later parsed with Double.parseDouble and Float.parseFloat,
	 * so it must hold numeric text by then.
	 */
	private String balance = "0";
	/**
	 * Formats with at least one integer digit and exactly two decimals: 3.5 becomes "3.50" and
	 * 0.456 becomes "0.46".
	 */
	private DecimalFormat moneyFormat = new DecimalFormat("##0.00");
	/**
	 * Appended to both request URLs; read once in onCreate.
	 */
	private String session = "";
	/**
	 * Stays null until loadShareContent gets ec 200. Every share method dereferences it, and the
	 * share grid click handler is where the null check happens.
	 */
	private ShareContent shareContent = null;
	/**
	 * The request code for which onActivityResult reloads only the layout data.
	 */
	private static final int REQUEST_CODE_SHARE = 250;
	private Tencent tencentApi;
	private IWXAPI wxApi;
	/**
	 * Receives the results of both shareToQQ and shareToQzone.
	 */
	ShareListener qqListener = new ShareListener();
	/**
	 * Link from the connections block of the layout response. It stays empty until that response
	 * parses, and the right-title click ignores taps while it is empty.
	 */
	private String targetUrl = "";
	private String profitList = "";
	private int screenWidth = 0;
	/**
	 * Holds the "em" text of the last parsed share-content response and is shown when shareContent
	 * is still null; it is empty before any response.
	 */
	private String errorMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Session and SDK handles are set before initViews and the loads, because the request URLs
		// append session and the share handlers use the SDK handles.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shareapp);
		personDbManager = CommonUtils
				.getPersonDBManager(getApplicationContext());
		session = PrefUtils.getString(getApplicationContext(), "session");

		tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		// The WeChat handle is registered under the same app id it was created with; true asks the
		// SDK to check the app signature.
		wxApi = WXAPIFactory.createWXAPI(getApplicationContext(),
				"YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		initViews();
		loadShareData();
		loadShareContent();

	}

	private void initViews() {
		progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
		balanceLayout = (LinearLayout) findViewById(R.id.ll_balance);
		topTitle = (TextView) findViewById(R.id.top_title);
		backView = (ImageView) findViewById(R.id.top_back);
		balanceText = (RiseNumberTextView) findViewById(R.id.tv_balance);
		withdrawView = (TextView) findViewById(R.id.tv_tixian);
		downPersonGrid = (GridView) findViewById(R.id.gv_downPerson);
		shareTypeGrid = (GridView) findViewById(R.id.gv_shareType);
		title1View = (TextView) findViewById(R.id.tv_title1);
		rightTitleView = (TextView) findViewById(R.id.tv_righttitle1);
		title2View = (TextView) findViewById(R.id.tv_title2);
		bannerView = (MZBannerView) findViewById(R.id.mMZBanner);

		backView.setOnClickListener(this);

		// The screen title comes from the launching intent's "title" extra and may be null.
		topTitle.setText(getIntent().getStringExtra("title"));

		rightTitleView.setOnClickListener(this);
		withdrawView.setOnClickListener(this);

		// Banner height is 11/25 of the screen width, with integer division first: a 1080 px
		// screen gives 1080/25 = 43, times 11 = 473 px rather than 475.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) bannerView
				.getLayoutParams();
		laParams.height = screenWidth / 25 * 11;
		bannerView.setLayoutParams(laParams);

		downPersonGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (CommonUtils.isFastClick())
							return;

						// Every person tile opens the same targetUrl page whatever its position.
						Intent intent3 = new Intent(getApplicationContext(),
								WebviewServiceActivity.class);
						intent3.putExtra("title", "我的分享");
						intent3.putExtra("url", targetUrl);
						startActivity(intent3);
					}
				});

		shareTypeGrid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (CommonUtils.isFastClick())
							return;
						// shareContent is still null while loadShareContent is in flight or after
						// it parsed a non-200 code. The toast then shows the last "em" text, or an
						// empty one if nothing parsed yet.
						if (shareContent == null) {
							ToastUtils.showToast(getApplicationContext(),
									errorMessage);
							return;
						}
						// Sharing is allowed only when is_share equals 1; any other value shows an
						// upgrade prompt instead.
						if (shareContent.getIs_share() != 1) {
							ToastUtils.showToast(getApplicationContext(),
									"升级VIP开始推广得收益");
							return;
						}
						// Dispatch uses the item's server id, not its grid position: 1 shows the
						// QR dialog, 2 the platform picker, 3 opens ShareEwmActivity, and any
						// other id does nothing.
						int type = shareTypeList.get(position).getId();

						switch (type) {
						case 1:
							showQrCodeDialog();
							break;
						case 2:
							final View popView = LayoutInflater.from(
									ShareAppActivity.this).inflate(
									R.layout.pop_shareapp, null);
							final CustomDialog dialog = new CustomDialog(
									ShareAppActivity.this, popView,
									R.style.dialog);
							dialog.show();

							LinearLayout llWx = (LinearLayout) popView
									.findViewById(R.id.ll_wxfriends);
							LinearLayout llWxZone = (LinearLayout) popView
									.findViewById(R.id.ll_wxfriendsZone);
							LinearLayout llqq = (LinearLayout) popView
									.findViewById(R.id.ll_qqfriends);
							LinearLayout llqqZone = (LinearLayout) popView
									.findViewById(R.id.ll_qqfriendsZone);
							LinearLayout llqrcode = (LinearLayout) popView
									.findViewById(R.id.ll_qrCode);

							// Only the four platform rows of the shared picker layout stay
							// visible.
							llqrcode.setVisibility(View.GONE);

							llWx.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// 0 sends to a WeChat chat and 1 to the timeline (see
									// shareToWeChat). Each row starts its share and then dismisses
									// the dialog.
									shareToWeChat(0);
									dialog.dismiss();
								}
							});

							llWxZone.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									shareToWeChat(1);
									dialog.dismiss();
								}
							});

							llqq.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									shareToQQ();
									dialog.dismiss();
								}
							});

							llqqZone.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									shareToQzone();
									dialog.dismiss();
								}
							});

							break;
						case 3:

							Intent intent = new Intent(getApplicationContext(),
									ShareEwmActivity.class);
							startActivity(intent);

							break;

						}

					}
				});

		bannerView
				.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {

					@Override
					public void onPageClick(View view, int position) {
						if (CommonUtils.isFastClick())
							return;
						// position indexes bannerItems, the list last passed to setPages, so the
						// banner pages and this list must be replaced together.
						ServiceItemBean item = bannerItems.get(position);

						// type 0 means a skip-3 item does nothing on tap here.
						handleBannerSkip(0, item);
					}
				});

	}

	/**
	 * @param type
	 *            为1时跳转提示类型会显示提示消息
	 * @param item
	 *            跳转的服务项
	 */
	private void handleBannerSkip(int type, ServiceItemBean item) {
		// Routes on item.getSkip(). 1 opens a web page only when skipValue is non-empty, and 2
		// opens an article by skipValue. 3 toasts the message only when type is 1. 4, 5, 6, 8, 9
		// and 11 open fixed screens titled with the item name; 7 and any other value do nothing.
		if (item.getSkip() == 1) {// 跳转url
			// getSkipValue() must be non-null here, or equals throws NullPointerException.
			if (!item.getSkipValue().equals("")) {
				Intent intentService = new Intent(getApplicationContext(),
						WebviewService1Activity.class);
				// The whole item goes as the extra, so ServiceItemBean has to be Serializable or
				// Parcelable for this putExtra call.
				intentService.putExtra("service", item);
				startActivity(intentService);
			}
			return;
		} else if (item.getSkip() == 2) {// 跳转文章
			PageNavigator.openArticlePage(ShareAppActivity.this,
					item.getSkipValue());
			return;
		} else if (item.getSkip() == 3) {// 跳转提示
			if (type == 1)
				ToastUtils.showToast(getApplicationContext(), item.getMessage());
			return;
		} else if (item.getSkip() == 4) {
			Intent intentService = new Intent(getApplicationContext(),
					CardtestActivity.class);
			intentService.putExtra("title", item.getName());
			startActivity(intentService);
			return;
		} else if (item.getSkip() == 5) {
			Intent intentService = new Intent(getApplicationContext(),
					ApplyCardActivity.class);
			intentService.putExtra("title", item.getName());
			startActivity(intentService);
			return;
		} else if (item.getSkip() == 6) {// 智能硬件
			Intent intentService = new Intent(getApplicationContext(),
					IntelligentCardActivity.class);
			intentService.putExtra("title", item.getName());
			startActivity(intentService);
			return;
		} else if (item.getSkip() == 7) {

		} else if (item.getSkip() == 8) {// 推荐有礼
			Intent intentService = new Intent(getApplicationContext(),
					ShareFriendsActivity.class);
			intentService.putExtra("title", item.getName());
			startActivity(intentService);
			return;
		} else if (item.getSkip() == 9) {
			Intent intentService = new Intent(getApplicationContext(),
					CouponsActivity.class);
			intentService.putExtra("title", item.getName());
			startActivity(intentService);
			return;
		} else if (item.getSkip() == 11) {// 在线客服
			Intent intentService = new Intent(getApplicationContext(),
					KefuActivity.class);
			intentService.putExtra("title", item.getName());
			startActivity(intentService);
			return;
		}
	}

	@Override
	public void onClick(View view) {

		// Back, right title and withdraw share this listener. Only the right-title branch is
		// debounced, and only it checks targetUrl.
		switch (view.getId()) {
		case R.id.top_back:
			finish();

			break;
		case R.id.tv_righttitle1:
			if (CommonUtils.isFastClick())
				return;
			if (!targetUrl.equals("")) {
				Intent intent3 = new Intent(getApplicationContext(),
						WebviewServiceActivity.class);
				intent3.putExtra("title", "我的分享");
				intent3.putExtra("url", targetUrl);
				startActivity(intent3);
			}
			break;
		case R.id.tv_tixian:
			Intent intent2 = new Intent(getApplicationContext(),
					ShareMoneyActivity.class);
			intent2.putExtra("title", "分享赚钱");
			startActivity(intent2);

			break;

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded before the switch so the QQ SDK sees every result, including those for its own
		// share requests, and can report to qqListener.
		tencentApi.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		// For code 99 with RESULT_OK, both loads run. Then, if the stored person's auth status is
		// 1 or 4, the not-real-name popup opens.
		case 99:
			if (resultCode == RESULT_OK) {
				loadShareData();
				loadShareContent();

				// personDbManager.getPerson() must return a stored person here or this line
				// throws.
				int u_auth_status = personDbManager.getPerson().getU_auth_status();
				if (u_auth_status == 4 || u_auth_status == 1) {
					PageNavigator.showNoRealNamePopupActivity(
							ShareAppActivity.this);

				}

			}
			break;

		case 100:
			if (resultCode == RESULT_OK) {
				loadShareContent();
				loadShareData();
			}
			break;

		// For this code only the layout data reloads; shareContent keeps its current value.
		case REQUEST_CODE_SHARE:
			if (resultCode == RESULT_OK) {
				loadShareData();
			}
			break;

		case 906:
			if (resultCode == RESULT_OK) {
				loadShareContent();
				loadShareData();
			}
			break;

		}

	}

	/**
	 * type 0 sends to a WeChat chat (WXSceneSession) and any other value to the timeline. Requires
	 * shareContent to be non-null.
	 */
	private void shareToWeChat(int type) {

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareContent.getUrl();

		final WXMediaMessage msg = new WXMediaMessage(webpage);

		msg.title = shareContent.getTitle();
		msg.description = shareContent.getContent();
		// The thumbnail comes from the bundled share_logo resource, not from the server's image
		// path.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.mipmap.share_logo);

		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;

		req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		wxApi.sendReq(req);

	}

	public void loadShareData() {

		// GETs the layout URL with the session appended; onStart and onFinish show and hide the
		// progress overlay around the call.
		HttpRequest.get(this, AppConstants.profitShareMoneyLayoutUrl
				+ session, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object t) {
				// The callback is untyped, so the body is cast to String; any other type throws
				// ClassCastException.
				String respStr = (String) t;
				handleResponse(respStr);

			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}

			protected void handleResponse(String respStr) {
				JSONObject jsonObject1 = null;
				try {
					jsonObject1 = new JSONObject(respStr);
					// Only ec 200 changes state; other codes leave lists, labels and balance as
					// they were.
					int ec = jsonObject1.getInt("ec");

					if (ec == 200) {
						JSONObject data = jsonObject1.getJSONObject("data");

						// balance and profitList are written before the rest is read, so a later
						// missing key still leaves these two updated.
						balance = data.getString("balance");
						profitList = data.getString("profitList");

						JSONArray banner = data.getJSONArray("banner");
						// Each list is filled into a local copy first and is cleared and
						// refilled only once every key has parsed, so repeated loads do not
						// pile up duplicates.
						List<ServiceItemBean> newBanner = new ArrayList<ServiceItemBean>();

						for (int i = 0; i < banner.length(); i++) {

							// Each array entry is re-serialised with toString and mapped onto the
							// bean by Gson.
							Gson gson = new Gson();
							ServiceItemBean item = gson.fromJson(banner.get(i)
									.toString(), ServiceItemBean.class);
							newBanner.add(item);
						}

						JSONObject connections = data
								.getJSONObject("connections");
						String connectionsTitle = connections.getString("title");
						targetUrl = connections.getString("url");
						String active_title = connections
								.getString("active_title");
						JSONArray details = connections.getJSONArray("details");
						List<ShareMoney1> newDown = new ArrayList<ShareMoney1>();

						for (int i = 0; i < details.length(); i++) {
							Gson gson = new Gson();
							ShareMoney1 item = gson.fromJson(
									details.get(i).toString(),
									ShareMoney1.class);
							newDown.add(item);
						}

						JSONObject summary = data.getJSONObject("share");
						String title2 = summary.getString("title");
						JSONArray allTypeDetails = summary
								.getJSONArray("details");

						List<ScoresActivityBean> newShareType = new ArrayList<ScoresActivityBean>();

						for (int i = 0; i < allTypeDetails.length(); i++) {

							Gson gson = new Gson();
							ScoresActivityBean item = gson.fromJson(
									allTypeDetails.get(i).toString(),
									ScoresActivityBean.class);
							newShareType.add(item);
						}

						String button_msg = data
								.getString("button_msg");
						int button_display = data
								.getInt("button_display");
						int balance_display = data
								.getInt("balance_display");

						// The swap happens in place on the fields because the adapters and banner
						// hold these same list objects.
						bannerItems.clear();
						bannerItems.addAll(newBanner);
						downPersonList.clear();
						downPersonList.addAll(newDown);
						shareTypeList.clear();
						shareTypeList.addAll(newShareType);

						// With zero or one page, the indicator is hidden and autoplay never
						// starts; two or more pages show dots and start scrolling.
						if (bannerItems.size() > 1) {
							bannerView.setIndicatorVisible(true);
						} else
							bannerView.setIndicatorVisible(false);

						bannerView.setPages(bannerItems, bannerCreator);

						if (bannerItems.size() > 1) {
							bannerView.start();
						}

						title1View.setText(connectionsTitle);
						rightTitleView.setText(active_title);
						title2View.setText(title2);

						// The formatted text is set first, then RiseNumberTextView gets the float
						// target and a 1000 ms duration before start: balance "12.5" first shows
						// "12.50".
						balanceText.setText(moneyFormat.format(Double
								.parseDouble(balance)));
						balanceText.withNumber(Float.parseFloat(balance));
						balanceText.setDuration(1000L);
						balanceText.start();

						withdrawView.setText(button_msg);
						// balance_display 1 shows the panel and lets button_display choose the
						// withdraw view's visibility. Any other value hides the whole panel and
						// leaves the withdraw view's own visibility untouched.
						if (balance_display == 1) {
							balanceLayout.setVisibility(View.VISIBLE);
							if (button_display == 1)
								withdrawView.setVisibility(View.VISIBLE);
							else
								withdrawView.setVisibility(View.GONE);
						} else {
							balanceLayout.setVisibility(View.GONE);
						}

					}

					// Runs for every parsed ec, including non-200. The first response creates and
					// attaches adapters over the shared lists, and later ones only notify.
					if (downPersonAdapter == null) {
						downPersonAdapter = new ShareMoneyAdapter(
								downPersonList, getApplicationContext());
						downPersonGrid.setAdapter(downPersonAdapter);
					} else {
						downPersonAdapter.notifyDataSetChanged();
					}

					if (shareTypeAdapter == null) {
						shareTypeAdapter = new ScoresActivityAdapter(
								shareTypeList, getApplicationContext());
						shareTypeGrid.setAdapter(shareTypeAdapter);
					} else {
						shareTypeAdapter.notifyDataSetChanged();
					}

				}

				catch (JSONException e) {
					// A JSON error before the swap leaves the previous lists and adapters
					// unchanged.
					e.printStackTrace();
				}

			}

			@Override
			public void onStart() {
				progressLayout.showProgress();
			}

			@Override
			public void onFinish() {
				progressLayout.hideProgress();
			}

		});

	}

	/**
	 * banner内部类
	 */
	public static class BannerHolder implements
			com.quateza.mzbanner.holder.MZViewHolder<ServiceItemBean> {
		/**
		 * Set in createView and used in onBind, so each holder serves one page.
		 */
		private ImageView bannerImage;

		/**
		 * Inflates banner_item and keeps its iv image, so createView must run before onBind on the
		 * same holder.
		 */
		@Override
		public View createView(Context context) {
			// 返回页面布局
			View view = LayoutInflater.from(context).inflate(
					R.layout.banner_item, null);
			bannerImage = (ImageView) view.findViewById(R.id.iv);
			return view;

		}

		/**
		 * Loads data.getImage() into that page's image through the shared ImageLoader instance.
		 */
		@Override
		public void onBind(Context context, int position, ServiceItemBean data) {
			// 数据绑定
			ImageLoader.getInstance().displayImage(data.getImage(), bannerImage);

		}
	}

	/**
	 * Passed to setPages on each successful load; returns a new BannerHolder on every call.
	 */
	com.quateza.mzbanner.holder.MZHolderCreator<BannerHolder> bannerCreator = new com.quateza.mzbanner.holder.MZHolderCreator<BannerHolder>() {
		@Override
		public BannerHolder createViewHolder() {
			return new BannerHolder();
		}
	};

	// 获取分享内容
	private void loadShareContent() {

		// Fetches share content for the session. On ec 200 the whole data object is mapped onto
		// shareContent; otherwise shareContent keeps its previous value.
		HttpRequest.get(this, AppConstants.userShareUrl + session,
				new BaseHttpRequestCallback() {

					@Override
					protected void onSuccess(Object t) {
						String respStr = (String) t;
						handleContentResponse(respStr);
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						super.onFailure(errorCode, msg);
					}

					protected void handleContentResponse(String respStr) {
						JSONObject jsonObject1 = null;
						try {
							jsonObject1 = new JSONObject(respStr);
							int ec = jsonObject1.getInt("ec");
							// "em" is read before ec is checked, so errorMessage updates on every
							// parsed response. A missing "em" throws JSONException, and
							// shareContent is then left unchanged.
							errorMessage = jsonObject1.getString("em");

							if (ec == 200) {
								JSONObject data = jsonObject1
										.getJSONObject("data");
								Gson gson = new Gson();
								// Replaces the previous object as a whole, so fields missing from
								// data come back at Gson's defaults.
								shareContent = gson.fromJson(data.toString(),
										ShareContent.class);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	/**
	 * Shows shareContent.getCodeImg() in a WebView inside an AlertDialog. The caller must ensure
	 * shareContent is non-null.
	 */
	private void showQrCodeDialog() {

		View view1 = LayoutInflater.from(ShareAppActivity.this).inflate(
				R.layout.pop_code, null);
		AlertDialog dialog1 = new AlertDialog.Builder(this, R.style.dialog)
				.create();
		dialog1.setView(view1);
		dialog1.show();

		WebView wbQr = (WebView) view1.findViewById(R.id.wb_qr);
		wbQr.getSettings().setAllowFileAccess(true);
		// A wide viewport with overview mode fits the loaded page to the dialog's width.
		wbQr.getSettings().setUseWideViewPort(true);
		wbQr.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		wbQr.getSettings().setLoadWithOverviewMode(true);
		// A plain WebViewClient keeps navigation inside this WebView instead of handing links to a
		// browser.
		wbQr.setWebViewClient(new WebViewClient());
		wbQr.setWebChromeClient(new WebChromeClient());
		wbQr.getSettings().setSupportZoom(false);// 不支持缩放

		wbQr.getSettings().setBuiltInZoomControls(true); // 显示放大缩小
		wbQr.getSettings().setDomStorageEnabled(true);
		wbQr.loadUrl(shareContent.getCodeImg());

	}

	/**
	 * Builds the QQ share bundle with req_type 1, title, summary, link and a single image URL
	 * string. The result goes to qqListener.
	 */
	public void shareToQQ() {

		Bundle params = new Bundle();
		params.putInt("req_type", 1);// 分享的类型
		params.putString("title", shareContent.getTitle());// 分享的标题
		params.putString("summary", shareContent.getContent());// 分享的摘要
		params.putString("targetUrl", shareContent.getUrl());
		params.putString("imageUrl", shareContent.getImgPath());
		// The app name is read from the com.wintone resource set, not this app's R.
		params.putString("appName", getResources()
				.getString(com.wintone.R.string.app_name));
		tencentApi.shareToQQ(this, params, qqListener);

	}

	/**
	 * Qzone takes imageUrl as a list of strings rather than one string. Here the image path gets a
	 * fixed host prefix before it is added.
	 */
	public void shareToQzone() {

		Bundle params = new Bundle();
		params.putInt("req_type", 1);// 分享的类型
		params.putString("title", shareContent.getTitle());// 分享的标题
		params.putString("summary", shareContent.getContent());// 分享的摘要
		params.putString("targetUrl", shareContent.getUrl());
		ArrayList<String> imgs = new ArrayList<String>();
		imgs.add("https://api.share-host.example/" + shareContent.getImgPath());
		params.putStringArrayList("imageUrl", imgs);

		params.putString("appName", getResources()
				.getString(com.wintone.R.string.app_name));
		tencentApi.shareToQzone(this, params, qqListener);

	}

	/**
	 * All three callbacks are empty, so completion, cancel and errors from QQ shares cause no
	 * feedback and no reload.
	 */
	private class ShareListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(UiError error) {
		}
	}

}
