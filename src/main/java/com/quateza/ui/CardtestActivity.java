/*
 * Shows a two-tab screen with a paged list of past evaluation records on the history tab and a
 * report web page on the report tab. onCreate builds the views, then initData fetches the index
 * (tab titles, banner and report URL, which loads into the list header's WebView), and
 * initTestCard fetches history records into historyAdapter page by page. The fields page, size,
 * tabIndex and testCardBeans are shared between the network callbacks, the tab clicks and the
 * load-more listener. Returning from the test screen, or from request 99 with RESULT_OK, resets to
 * page 0 and reloads the history.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.HistortyListNewAdapter;
import com.quateza.baseadapter.ViewHolder;
import com.quateza.baseadapter.listener.ItemClickListener;
import com.quateza.baseadapter.listener.LoadMoreListener;
import com.quateza.bean.TestCardBean;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类是实现测评 历史功能
 */
public class CardtestActivity extends BaseWhiteActivity implements View.OnClickListener {

	/**
	 * Taken from the "title" intent extra; initData replaces it with the server title only when it
	 * is empty, and it is passed on to CreditCardTestActivity.
	 */
	private String title;

	private ImageView back, goTest;
	private TextView top_title, tv_history, tv_report;
	private TextView tv_history_line, tv_report_line;
	private LinearLayout ll_history, ll_report, ll_zhanwei;

	private WebView wv_webview;
	// 显示基本信息
	private TextView tv_info;

	private PersonDBManager personManager = null;
	/**
	 * Appended to every request URL; onActivityResult re-reads it from preferences for request
	 * code 99.
	 */
	private String session;

	private RecyclerView rv;
	private HistortyListNewAdapter historyAdapter;

	/**
	 * Replaced by the page-0 list on each successful first-page load, while later pages go only to
	 * the adapter through addData, so its size is used just to choose between the empty
	 * placeholder and the list.
	 */
	private List<TestCardBean> testCardBeans = new ArrayList<TestCardBean>();
	/**
	 * Request code for CreditCardTestActivity; a RESULT_OK reply reloads history.
	 */
	private final int selectCard = 114;
	/**
	 * page is zero-based; size counts the items in the last successful history response, and a
	 * value of 10 is taken to mean a full page with possibly more to come.
	 */
	private int page = 0;
	private int size;

	/**
	 * Report URL from the index response; CardWebViewClient also uses it to exempt that page's
	 * requests from ad filtering.
	 */
	private String evaInfo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData and initTestCard, because their callbacks write into
		// tv_history, wv_webview, tv_info and historyAdapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crediedtest);
		personManager = CommonUtils.getPersonDBManager(this);
		session = PrefUtils.getString(this, "session");

		initView();

		initData();

		initTestCard();
	}

	/**
	 * 1 means the history tab and 2 the report tab; it gates load-more and decides visibility in
	 * initTestCard's onFinish.
	 */
	private int tabIndex = 1;

	private void initView() {

		back = (ImageView) findViewById(R.id.top_back);
		rv = (RecyclerView) findViewById(R.id.rv);
		top_title = (TextView) findViewById(R.id.top_title);
		title = getIntent().getStringExtra("title");
		top_title.setText(title);

		goTest = (ImageView) findViewById(R.id.img_goTest);

		ll_history = (LinearLayout) findViewById(R.id.ll_history);
		ll_report = (LinearLayout) findViewById(R.id.ll_report);
		tv_history = (TextView) findViewById(R.id.tv_history);
		tv_report = (TextView) findViewById(R.id.tv_report);

		tv_history_line = (TextView) findViewById(R.id.tv_history_line);
		tv_report_line = (TextView) findViewById(R.id.tv_report_line);

		back.setOnClickListener(this);
		goTest.setOnClickListener(this);

		ll_history.setOnClickListener(this);
		ll_report.setOnClickListener(this);

		// 默认进去的时候显示的就是历史记录
		tv_history_line.setBackgroundColor(getResources().getColor(R.color.maincolor));
		tv_report_line.setBackgroundColor(getResources().getColor(android.R.color.white));

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv.setLayoutManager(mLayoutManager);
		historyAdapter = new HistortyListNewAdapter(CardtestActivity.this, null, true);
		// The header holds the empty placeholder, the report WebView and the info text, and it
		// scrolls with the list because it is added to the adapter.
		View headerView = LayoutInflater.from(this).inflate(R.layout.layout_credit_header, null);
		ll_zhanwei = (LinearLayout) headerView.findViewById(R.id.ll_zhanwei);
		wv_webview = (WebView) headerView.findViewById(R.id.wv_webview);
		tv_info = (TextView) headerView.findViewById(R.id.tv_info);

		wv_webview.getSettings().setAllowFileAccess(true);
		// JavaScript and DOM storage are enabled so the report page can run its scripts.
		wv_webview.getSettings().setJavaScriptEnabled(true);
		wv_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 设置布局算法
		wv_webview.getSettings().setLoadWithOverviewMode(true);// 设置可视范围
		wv_webview.getSettings().setBlockNetworkImage(false);
		wv_webview.requestFocus();

		wv_webview.setWebViewClient(new CardWebViewClient());
		wv_webview.setWebChromeClient(new WebChromeClient());
		wv_webview.getSettings().setSupportZoom(true);
		wv_webview.getSettings().setBuiltInZoomControls(true);
		wv_webview.getSettings().setDomStorageEnabled(true);
		// setMixedContentMode exists only from API 21, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 21) {
			wv_webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		historyAdapter.addHeaderView(headerView);

		// 设置加载中的布局
		historyAdapter.setLoadingLayout(R.layout.load_loading_layout);
		// 设置加载失败重试的布局
		historyAdapter.setFailedLayout(R.layout.load_failed_layout);
		// 设置加载结束没有更多的布局
		historyAdapter.setEndLayout(R.layout.load_end_layout);

		rv.setAdapter(historyAdapter);

		// Loads the next page only when the previous one was full and the history tab is showing;
		// for example, page 0 returning 10 items moves to page 1, and a page returning 7 sets size
		// to 7 and stops further loads.
		historyAdapter.setOnLoadMoreListener(new LoadMoreListener() {
			@Override
			public void onLoadMore(boolean isReload) {
				if (size == 10) {
					if (tabIndex == 1) {
						page += 1;
						initTestCard();
					}
				}
			}
		});
		historyAdapter.setOnItemClickListener(new ItemClickListener<TestCardBean>() {
			@Override
			public void onItemClick(ViewHolder holder, TestCardBean data, int position) {
				// Clicks are ignored without a session; status 1 opens the card's result URL in
				// WebviewServiceActivity, and any other status shows the card's server message.
				if (!session.equals("")) {
					if (data.getStatus() == 1) {

						Intent testIntent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
						testIntent.putExtra("title", "测评结果");
						testIntent.putExtra("more", 3);
						testIntent.putExtra("url", data.getUrl());

						startActivity(testIntent);
					} else {
						ToastUtils.showToast(getApplicationContext(), data.getMsg());
					}
				}
			}
		});

	}

	// 从服务器拉取数据 并显示
	public void initData() {
		// Index request URL is the base URL followed directly by the session.
		String indexUrl = AppConstants.evaluationIndexUrl + session;
		HttpRequest.get(this, indexUrl, new BaseHttpRequestCallback() {
			@Override
			protected void onSuccess(Object s) {
				parseResponse((String) s);
			}

			protected void parseResponse(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					int ec = obj.getInt("ec");
					String em = obj.getString("em");
					if (ec == 200) {
						JSONObject data = obj.getJSONObject("data");
						// Only fills in the title when none came through the intent.
						if (title.equals("")){
							title = data.getString("title");
						}
						String banner = data.getString("banner");
						evaInfo = data.getString("eva_url");

						String tab_title_l = data.getString("tab_title_l");
						String tab_title_r = data.getString("tab_title_r");

						tv_history.setText(tab_title_l);
						tv_report.setText(tab_title_r);

						wv_webview.loadUrl(evaInfo);
						wv_webview.reload();

						// The banner image is shown on the "go test" button, which opens the test
						// screen.
						ImageLoader.getInstance().displayImage(banner, goTest);
					} else {
						// A non-200 reply shows the server message in the header instead.
						tv_info.setText(em);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	// 从服务器拉取数据 并显示
	public void initTestCard() {
		// History URL adds the zero-based page number after the session.
		String indexUrl = AppConstants.evaluationHistoryUrl + session + "&page=" + page;
		HttpRequest.get(this, indexUrl, new BaseHttpRequestCallback() {
			@Override
			protected void onSuccess(Object s) {
				parseResponse((String) s);
			}

			protected void parseResponse(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					int ec = obj.getInt("ec");
					String em = obj.getString("em");
					if (ec == 200) {
						// size restarts at zero and ends equal to the number of parsed records.
						size = 0;
						List<TestCardBean> cardList = new ArrayList<TestCardBean>();
						JSONArray array = obj.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							TestCardBean card = new Gson().fromJson(array.get(i).toString(), TestCardBean.class);
							cardList.add(card);
							size += 1;
						}

						// Page 0 replaces the adapter contents, and later pages append to them.
						if (page == 0) {
							testCardBeans = cardList;
							historyAdapter.setData(testCardBeans);
						} else {
							historyAdapter.addData(cardList);
						}
						// A full page of 10 keeps the loading footer so load-more can fire; fewer
						// shows the end footer.
						if (size == 10) {
							historyAdapter.showLoading();
						} else {
							historyAdapter.showNoMore();
						}
					} else {
						tv_info.setText(em);
						// On an error reply, a first-page request clears the list so no stale rows
						// stay, while later pages keep what is already shown.
						if (page == 0) {
							List<TestCardBean> cardList = new ArrayList<TestCardBean>();
							historyAdapter.setData(cardList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			/**
			 * 请求开始时进行
			 */
			@Override
			public void onStart() {
				super.onStart();
				if (historyAdapter != null) {
					// Shows the loading footer while a request is in flight.
					historyAdapter.showLoading();
				}
			}

			/**
			 * 请求结束时执行
			 */
			@Override
			public void onFinish() {
				// Runs after success or failure, so the placeholder and WebView visibility match
				// the current tab even when parsing failed.
				super.onFinish();
				if (tabIndex == 1) {
					if (testCardBeans.size() > 0) {
						ll_zhanwei.setVisibility(View.GONE);
					} else {
						ll_zhanwei.setVisibility(View.VISIBLE);
					}
					wv_webview.setVisibility(View.GONE);
				} else {
					ll_zhanwei.setVisibility(View.GONE);
					wv_webview.setVisibility(View.VISIBLE);
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_goTest:
			// 测测征信时 需要传入测评的title过去
			Intent intent = new Intent(getApplicationContext(), CreditCardTestActivity.class);
			intent.putExtra("title", title);
			// Started for a result so that a RESULT_OK return refreshes the history.
			startActivityForResult(intent, selectCard);
			break;

		case R.id.top_back:
			finish();
			break;
		// Switching to history resets paging and clears the cached list before refetching from
		// page 0.
		case R.id.ll_history:
			tabIndex = 1;
			if (testCardBeans.size() == 0) {
				ll_zhanwei.setVisibility(View.VISIBLE);
			} else {
				ll_zhanwei.setVisibility(View.GONE);
			}
			wv_webview.setVisibility(View.GONE);
			tv_history_line.setBackgroundColor(getResources().getColor(R.color.maincolor));
			tv_report_line.setBackgroundColor(getResources().getColor(android.R.color.white));
			page = 0;
			testCardBeans.clear();
			initTestCard();
			break;
		case R.id.ll_report:
			tabIndex = 2;
			ll_zhanwei.setVisibility(View.GONE);
			wv_webview.setVisibility(View.VISIBLE);
			wv_webview.reload();
			// Giving the adapter an empty list leaves only the header, so the report WebView fills
			// the tab.
			ArrayList<TestCardBean> cardList = new ArrayList<>();
			historyAdapter.setData(cardList);
			tv_history_line.setBackgroundColor(getResources().getColor(android.R.color.white));
			tv_report_line.setBackgroundColor(getResources().getColor(R.color.maincolor));
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case selectCard:
			if (resultCode == RESULT_OK) {
				page = 0;
				testCardBeans.clear();
				initTestCard();
			}
			break;
		case 99:
			if (resultCode == RESULT_OK) {
				session = PrefUtils.getString(getApplicationContext(), "session");
				int status = personManager.getPerson().getU_auth_status();
				if (status == 4 || status == 1) {
					PageNavigator.showNoRealNamePopupActivity(this);
				}
				page = 0;
				testCardBeans.clear();
				initTestCard();
			}
			break;
		}
	}

	/**
	 * Keeps link navigation inside the WebView and answers requests that CommonUtils.isAdBlockUrl
	 * flags with an empty response, except for URLs containing the report URL.
	 */
	class CardWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
			webView.loadUrl(url);

			// Returning true after loading the URL itself keeps the page in this WebView rather
			// than handing it to another app.
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {

			if (!url.contains(evaInfo)) {
				boolean ad = CommonUtils.isAdBlockUrl(getApplicationContext(), url);
				if (!ad) {
					return super.shouldInterceptRequest(webView, url);
				} else {
					// A response with null MIME type, encoding and data stands in place of the
					// flagged resource.
					return new WebResourceResponse(null, null, null);
				}
			} else {
				return super.shouldInterceptRequest(webView, url);
			}
		}

		/**
		 * API 21+ calls this request-object overload, so it repeats the String version's filtering
		 * on the request's URL.
		 */
		@RequiresApi(api = 21)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
			String url = webResourceRequest.getUrl().toString();

			if (!url.contains(evaInfo)) {
				boolean ad = CommonUtils.isAdBlockUrl(getApplicationContext(), url);
				if (!ad) {
					return super.shouldInterceptRequest(webView, webResourceRequest);
				} else {
					return new WebResourceResponse(null, null, null);
				}
			} else {
				return super.shouldInterceptRequest(webView, webResourceRequest);
			}
		}

	}

}
