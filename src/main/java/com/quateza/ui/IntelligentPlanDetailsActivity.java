/*
 * Shows one card's plan tasks as a flat, paged pull-to-refresh list under the same card banner.
 * onCreate reads the session and card, builds the views, then starts card info, report info and
 * the first page of tasks. loadPlanDetails appends each page to planDetails, records its size in
 * pageItemCount, and moves page back one when a request fails or returns an error code, so the
 * same page is asked for again. Pull-to-refresh and a RESULT_OK return from the order screen reset
 * page to 0 and clear the list before reloading, while load-more asks for the next page only after
 * a full one.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.PlanDetailsAdapter;
import com.quateza.bean.IntelligentCard;
import com.quateza.bean.PlanDetails;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentPlanDetailsActivity extends BaseWhiteActivity
		implements View.OnClickListener {
	private String session = "";
	private IntelligentCard card;
	private ImageView backButton;
	private TextView titleView;
	private TextView bankNumView, bankNameView, bankInfoView;
	private TextView reportButton, tipView;
	private AbPullListView listView;
	private PlanDetailsAdapter adapter = null;
	private LinearLayout bgLayout, emptyLayout;
	private ImageView logoView;
	/**
	 * Grows page by page; the adapter holds this same list, so clearing or appending here shows
	 * after notifyDataSetChanged.
	 */
	private List<PlanDetails> planDetails = new ArrayList<>();
	private ProgressLinearLayout progressLayout;
	/**
	 * Index of the last page requested; loadPlanDetails reads it and rolls it back on failure.
	 */
	private int page = 0;
	/**
	 * Number of tasks in the latest page that loaded with code 200; an error code or failed
	 * request leaves it unchanged.
	 */
	private int pageItemCount = 0;
	/**
	 * Filled by loadReportInfo and passed to the web view by onClick; empty until that response
	 * arrives.
	 */
	String reportTitle = "";
	String reportUrl = "";
	/** 请求CODE */
	public final static int REQUEST_CODE_ORDER = 104;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intelligentplandetails);

		// The session from preferences is appended to every request URL below.
		session = PrefUtils.getString(IntelligentPlanDetailsActivity.this, "session"); 
		card = (IntelligentCard) getIntent().getSerializableExtra(
				"intelligentCard");

		// Views must exist before the loaders start, since their callbacks write into them.
		initViews();
		loadBankInfo();
		loadReportInfo();
		loadPlanDetails();
	}

	private void initViews() {
		progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_zhanwei);
		tipView = (TextView) findViewById(R.id.tv_tishi);
		backButton = (ImageView) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		listView = (AbPullListView) findViewById(R.id.lv_plandetailslist);
		bgLayout = (LinearLayout) findViewById(R.id.ll_bg);
		logoView = (ImageView) findViewById(R.id.img_logo);
		bankNumView = (TextView) findViewById(R.id.tv_bankNum);
		bankInfoView = (TextView) findViewById(R.id.tv_bankInfo);
		bankNameView = (TextView) findViewById(R.id.tv_bankName);
		reportButton = (TextView) findViewById(R.id.tv_baobiao);

		titleView.setText(R.string.intelligent_title); 
		backButton.setOnClickListener(this);
		reportButton.setOnClickListener(this);

		// Picks one of four banner backgrounds by list position: position 7 gives 7 % 4 = 3 and
		// in_bg4x. A negative position matches no branch.
		int posid = getIntent().getIntExtra("position", 0);
		ImageLoader.getInstance().displayImage(card.getLogo(), logoView);
		bankNameView.setText(card.getBankName());
		bankInfoView.setText(card.getBankType());
		bankNumView.setText(card.getCardNum());
		if (posid % 4 == 0) {
			bgLayout.setBackgroundResource(R.drawable.in_bg1x);
		} else if (posid % 4 == 1) {
			bgLayout.setBackgroundResource(R.drawable.in_bg2x);
		} else if (posid % 4 == 2) {
			bgLayout.setBackgroundResource(R.drawable.in_bg3x);
		} else if (posid % 4 == 3) {
			bgLayout.setBackgroundResource(R.drawable.in_bg4x);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the list's pull header, and clicks are ignored while the list is
				// empty.
				if (planDetails.size() > 0) {
					Intent intent = new Intent(getApplicationContext(),
							IntelligentOrderDetailsActivity.class);
					intent.putExtra("id", planDetails.get(position - 1).getId());
					intent.putExtra("planId", planDetails.get(position - 1)
							.getPlanId());
					IntelligentPlanDetailsActivity.this.startActivityForResult(
							intent, REQUEST_CODE_ORDER);
				}
			}
		});

		listView.setAbOnListViewListener(new AbOnListViewListener() {
			@Override
			public void onRefresh() {
				// Clearing and notifying before the request makes the old rows vanish at once
				// instead of mixing with the new page 0.
				page = 0;
				planDetails.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				loadPlanDetails();
			}

			@Override
			public void onLoadMore() {
				// only a full page of 8 items means more may follow
				if (pageItemCount == 8) {
					// Example: after page 0 returned 8 tasks, page becomes 1 and the next tasks
					// are appended; after a page of 5 loading just stops.
					page++;
					loadPlanDetails();
				} else {
					listView.stopLoadMore();
				}
			}
		});
	}

	/**
	 * 子布局Click事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			this.finish();
			break;
		case R.id.tv_baobiao:
			Intent intent = new Intent(getApplicationContext(),
					WebviewServiceActivity.class);
			intent.putExtra("title", reportTitle);
			intent.putExtra("url", reportUrl);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_ORDER && resultCode == RESULT_OK) {
			// Same reset as pull-to-refresh, so the edited order is shown from page 0 again.
			page = 0;
			planDetails.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			loadPlanDetails();
		}
	}

	/**
	 * Appends one page of tasks to planDetails. Callers that reload (onRefresh, onActivityResult)
	 * reset the page and clear the list first.
	 */
	public void loadPlanDetails() {
		// The current page is copied when the request URL is built.
		final int page1 = page;
		HttpRequest.get(IntelligentPlanDetailsActivity.this,
				AppConstants.scTaskListUrl + session + "&planId="
						+ card.getId() + "&page=" + page1,
				new BaseHttpRequestCallback() {
					@Override
					protected void onSuccess(Object t) {
						handleResponse((String) t);
					}

					protected void handleResponse(String response) {
						try {
							JSONObject jObj = new JSONObject(response);
							int ec = jObj.getInt("ec");
							String em = jObj.getString("em");
							if (ec == 200) {
								// Reset only on success and then counted per parsed task, so
								// onLoadMore sees this page's size.
								pageItemCount = 0;
								JSONArray mJArray = jObj.getJSONArray("data");

								for (int i = 0; i < mJArray.length(); i++) {
									PlanDetails planDetail = new Gson()
											.fromJson(mJArray.get(i).toString(),
													PlanDetails.class);
									planDetails.add(planDetail);
									pageItemCount++;
								}
								// The adapter is created on the first response of either kind and
								// only notified afterwards.
								if (adapter == null) {
									adapter = new PlanDetailsAdapter(
											planDetails,
											getApplicationContext());
									listView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							} else {
								// On an error code page goes back one so the next load-more
								// requests it again; page 0 stays 0.
								if (page > 0) {
									page--;
								}
								tipView.setText(em);
								if (adapter == null) {
									adapter = new PlanDetailsAdapter(
											planDetails,
											getApplicationContext());
									listView.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}
							}
							// Stops the pull indicators here as well as in onFinish.
							listView.stopLoadMore();
							listView.stopRefresh();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						super.onFailure(errorCode, msg);
						// Example: loading page 2 fails, page returns to 1, and since
						// pageItemCount still holds the previous page's 8, the next load-more asks
						// for page 2 again.
						if (page > 0) {
							page--;
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs when the request ends, so the indicators stop and the placeholder
						// shows whenever the list is empty.
						listView.stopLoadMore();
						listView.stopRefresh();
						if (planDetails.size() == 0) {
							emptyLayout.setVisibility(View.VISIBLE);
						} else {
							emptyLayout.setVisibility(View.GONE);
						}
					}

				});
	}

	/**
	 * Refreshes the banner's logo, name and number from the server; the type line still comes from
	 * the intent's card, and an error code leaves the intent values shown.
	 */
	public void loadBankInfo() {
		HttpRequest.get(IntelligentPlanDetailsActivity.this,
				AppConstants.scQueryCardInfoUrl + session + "&id="
						+ card.getId(), new BaseHttpRequestCallback() {
					@Override
					protected void onSuccess(Object t) {
						handleResponse((String) t);
					}

					protected void handleResponse(String response) {
						try {
							JSONObject jObj = new JSONObject(response);
							int ec = jObj.getInt("ec");
							String em = jObj.getString("em");
							if (ec == 200) {
								JSONObject mJArray = jObj.getJSONObject("data");
								String bankName = mJArray
										.getString("bankName");
								String logo = mJArray.getString("logo");
								String cardNum = mJArray.getString("cardNum");
								int status = mJArray.getInt("status");

								ImageLoader.getInstance().displayImage(logo,
										logoView);
								bankNameView.setText(bankName);
								bankInfoView.setText(card.getBankType());
								bankNumView.setText(cardNum);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						super.onFailure(errorCode, msg);
					}
				});
	}

	/**
	 * Fetches the card analysis report; the button is hidden for an error code or an empty URL and
	 * shown otherwise.
	 */
	public void loadReportInfo() {
		HttpRequest.get(IntelligentPlanDetailsActivity.this,
				AppConstants.scCardAnalysisWebUrl + session + "&id="
						+ card.getId(), new BaseHttpRequestCallback() {
					@Override
					protected void onSuccess(Object t) {
						handleResponse((String) t);
					}

					protected void handleResponse(String response) {
						try {
							JSONObject jObj = new JSONObject(response);
							int ec = jObj.getInt("ec");
							String em = jObj.getString("em");
							if (ec == 200) {
								JSONObject jsonObject = jObj
										.getJSONObject("data");
								reportTitle = jsonObject.getString("title");
								reportUrl = jsonObject.getString("url");
								if (reportUrl.equals("")) {
									reportButton.setVisibility(View.GONE);
								} else {
									reportButton.setVisibility(View.VISIBLE);
								}
							} else {
								reportButton.setVisibility(View.GONE);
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

}
