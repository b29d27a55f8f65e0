/*
 * Shows one card's plan tasks grouped by month in an expandable sticky-header list, under a card
 * banner filled first from the intent's IntelligentCard and then from the server. onCreate reads
 * the session and card, builds the views and adapter, then starts three independent GET requests.
 * Card info refreshes the banner, report info stores the report title and URL and shows or hides
 * the report button, and the plan request rebuilds planDetailsLists and planDetails and pushes
 * both to the adapter. Tapping a header expands or collapses its section through
 * HeaderExpandAnimator, which reads clickedHeader and caches item heights in heightCache. A task
 * tap opens the order detail screen, and a RESULT_OK return reloads the plan list.
 */
package com.quateza.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.SectionedPlanAdapter;
import com.quateza.bean.IntelligentCard;
import com.quateza.bean.PlanDetails;
import com.quateza.bean.PlanDetailsList;
import com.quateza.jiujiu.R;
import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentPlanActivity extends BaseWhiteActivity implements
		View.OnClickListener {
	private String session = "";
	private IntelligentCard card;
	private ImageView backButton;
	private TextView titleView;
	private TextView bankNumView, bankNameView, bankInfoView;
	private TextView reportButton, tipView;
	private ExpandableStickyListHeadersListView planListView;
	private LinearLayout bgLayout, emptyLayout;
	private ImageView logoView;
	/**
	 * Month sections built by loadPlanDetails; whether this list is empty decides if the
	 * placeholder shows and if item taps are handled.
	 */
	private List<PlanDetailsList> planDetailsLists = new ArrayList<>();
	/**
	 * Flat list of every task across all months, indexed by the item click position; both lists
	 * are the instances handed to the adapter and are cleared and refilled in place on each
	 * successful load.
	 */
	private List<PlanDetails> planDetails = new ArrayList<>();
	private SectionedPlanAdapter adapter = null;
	/**
	 * Sent as the page parameter of the plan request; this class only reads it.
	 */
	private int page = 0;

	/**
	 * Filled by loadReportInfo and passed to the web view when the report button is tapped; both
	 * stay empty until that response arrives.
	 */
	String reportTitle = "";
	String reportUrl = "";
	/** 请求CODE */
	public final static int REQUEST_CODE_ORDER = 104;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intelligentplan);

		// The session read from preferences is appended to every request URL built below.
		session = PrefUtils.getString(IntelligentPlanActivity.this, "session");
		// The card must arrive under this key, because initViews and every loader dereference it.
		card = (IntelligentCard) getIntent().getSerializableExtra(
				"intelligentCard");
		// Views and the adapter must exist before the loaders start, since their callbacks write
		// into them.
		initViews();
		loadBankInfo();
		loadReportInfo();
		loadPlanDetails();
	}

	private void initViews() {
		emptyLayout = (LinearLayout) findViewById(R.id.ll_zhanwei);
		tipView = (TextView) findViewById(R.id.tv_tishi);
		backButton = (ImageView) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		planListView = (ExpandableStickyListHeadersListView) findViewById(R.id.list);
		bgLayout = (LinearLayout) findViewById(R.id.ll_bg);
		logoView = (ImageView) findViewById(R.id.img_logo);
		bankNumView = (TextView) findViewById(R.id.tv_bankNum);
		bankInfoView = (TextView) findViewById(R.id.tv_bankInfo);
		bankNameView = (TextView) findViewById(R.id.tv_bankName);
		reportButton = (TextView) findViewById(R.id.tv_baobiao);

		titleView.setText(R.string.intelligent_title);
		backButton.setOnClickListener(this);
		reportButton.setOnClickListener(this);

		// Picks one of four banner backgrounds by the card's list position: position 6 gives 6 % 4
		// = 2 and in_bg3x. A negative position gives a negative remainder, no branch matches and
		// the layout keeps its default background.
		int posid = getIntent().getIntExtra("position", 0);
		// The banner is filled from the intent at once, so it is not blank while loadBankInfo is
		// pending.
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

		// Replaces the list's default expand and collapse with the height animation in
		// HeaderExpandAnimator.
		planListView.setAnimExecutor(new HeaderExpandAnimator());
		// The adapter keeps the two list instances, which loadPlanDetails refills before calling
		// update.
		adapter = new SectionedPlanAdapter(getApplicationContext(),
				planDetailsLists, planDetails);
		planListView.setAdapter(adapter);

		planListView
				.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
					@Override
					public void onHeaderClick(StickyListHeadersListView l,
							View header, int itemPosition, long headerId,
							boolean currentlySticky) {
						// Stored before expand or collapse, because the animator is handed only
						// the item views and needs the header to change its label.
						clickedHeader = header;
						// The headerId is the value loadPlanDetails stored on each task, its
						// section index plus 50.
						if (planListView.isHeaderCollapsed(headerId))
							planListView.expand(headerId);
						else
							planListView.collapse(headerId);

					}
				});

		planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps before any section has loaded are ignored.
				if (planDetailsLists.size() > 0) {
					PlanDetails crd = planDetails.get(position);
					if (crd != null) {
						Intent intent = new Intent(getApplicationContext(),
								IntelligentOrderDetailsActivity.class);
						intent.putExtra("id", crd.getId());
						intent.putExtra("planId", crd.getPlanId());
						// Started for a result so that a finished order screen can trigger a
						// reload of the plan.
						IntelligentPlanActivity.this.startActivityForResult(
								intent, REQUEST_CODE_ORDER);
					}
				}
			}
		});
	}

	/**
	 * 子布局Click事件处理
	 */
	@Override
	public void onClick(View v) {
		// The report button opens the web view with whatever title and URL loadReportInfo last
		// stored, empty if it has not answered.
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
		// Only a RESULT_OK return from the order screen refreshes the plan list.
		if (requestCode == REQUEST_CODE_ORDER && resultCode == RESULT_OK) {
			loadPlanDetails();
		}
	}

	public void loadPlanDetails() {
		// The current page is copied when the request URL is built.
		final int page1 = page;
		HttpRequest.get(IntelligentPlanActivity.this,
				AppConstants.scPlanTaskListUrl + session + "&planId="
						+ card.getId() + "&page=" + page1,
				new BaseHttpRequestCallback() {
					@Override
					protected void onSuccess(Object t) {
						handleResponse((String) t);
					}

					protected void handleResponse(String response) {
						try {
							// The response holds ec, em and a data array of month entries, each
							// with a month string and a list of task objects.
							JSONObject jObj = new JSONObject(response);
							int ec = jObj.getInt("ec");
							String em = jObj.getString("em");
							if (ec == 200) {
								// Both lists are cleared only after a 200 response, so an error
								// reply keeps the previous sections on screen.
								planDetails.clear();
								planDetailsLists.clear();
								JSONArray mJArray = jObj.getJSONArray("data");
								for (int j = 0; j < mJArray.length(); j++) {
									JSONObject js = mJArray.getJSONObject(j);
									PlanDetailsList planDetailsList = new PlanDetailsList();
									String month = js.getString("month");
									JSONArray dataJArray = js
											.getJSONArray("list");
									for (int i = 0; i < dataJArray.length(); i++) {
										PlanDetails planDetail = new Gson()
												.fromJson(dataJArray.get(i)
														.toString(),
														PlanDetails.class);
										// Each task is tagged with its month, a label and a header
										// id so the adapter can group rows; tasks of the third
										// month (j = 2) get header id 52.
										planDetail.setMonth(month);
										planDetail
												.setOpenclose("\u6536\u8d77");
										planDetail.setHeaderid(j + 50);
										planDetails.add(planDetail);
									}
									planDetailsList.setList(planDetails);
									planDetailsLists.add(planDetailsList);
								}

							} else {
								// On an error code the server's message goes to the placeholder's
								// tip text.
								tipView.setText(em);
							}
							// Called for 200 and error codes alike; a JSONException skips it and
							// leaves the adapter as it was.
							adapter.update(planDetailsLists, planDetails);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errorCode, String msg) {
						super.onFailure(errorCode, msg);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs when the request ends, so the placeholder shows whenever no section
						// is loaded, including after a failed first load.
						if (planDetailsLists.size() == 0) {
							emptyLayout.setVisibility(View.VISIBLE);
						} else {
							emptyLayout.setVisibility(View.GONE);
						}
					}

				});
	}

	/** The header last tapped; the library's animator is handed only the section's item views. */
	private View clickedHeader;

	/**
	 * Animates a section's item view between zero and its full height and switches the clicked
	 * header's label to match.
	 */
	class HeaderExpandAnimator implements ExpandableStickyListHeadersListView.IAnimationExecutor {

		// action 0 expands the section, 1 collapses it
		@Override
		public void executeAnim(final View contentView, final int action) {
			// The header comes from the last header click, so this relies on executeAnim being
			// triggered by that click.
			View headerView = clickedHeader;
			// An expand of an already visible view or a collapse of a hidden one does nothing, so
			// the animation never starts from the wrong end.
			if (action == 0) {
				if (contentView.getVisibility() == View.VISIBLE)
					return;
			} else if (1 == action) {
				if (contentView.getVisibility() != View.VISIBLE)
					return;
			}
			// The height is cached on the first animation, from the laid-out size or, when the
			// view has none yet, from a measure pass. After a collapse, getHeight would no longer
			// give the full height.
			if (heightCache.get(contentView) == null) {
				int measured = contentView.getHeight();
				if (measured == 0) {
					// Measures at the list's exact width with unbounded height to get the full
					// content height of a view that has not been laid out.
					contentView.measure(View.MeasureSpec.makeMeasureSpec(planListView.getWidth(), View.MeasureSpec.EXACTLY),
							View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
					measured = contentView.getMeasuredHeight();
				}
				heightCache.put(contentView, measured);
			}
			final int height = heightCache.get(contentView);
			// Expanding runs from 0 to the height and collapsing the reverse; with a cached height
			// of 240 px, a collapse animates 240 down to 0 over 200 ms.
			final float from = action == 0 ? 0
					: height;
			final float to = action == 0 ? height
					: 0;
			final ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
			ValueAnimator anim = ValueAnimator.ofFloat(from, to);
			anim.setDuration(200);
			// Made visible before the animation starts so a hidden view can be seen growing during
			// an expand.
			contentView.setVisibility(View.VISIBLE);
			// The label is changed at the start, one text for expand and another for collapse.
			final TextView tv = (TextView) headerView
					.findViewById(R.id.tv_openclose);
			if (0 == action) {
				tv.setText("\u6536\u8d77");
			} else if (1 == action) {
				tv.setText("\u5c55\u5f00");
			}
			anim.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {

					// A collapse ends with GONE so the items take no space once their height is
					// restored.
					if (0 == action) {
						contentView.setVisibility(View.VISIBLE);
					} else {
						contentView.setVisibility(View.GONE);
					}
					// The params are set back to the full height rather than left at the last
					// animated value, so the view is not stuck at 0 when it is next shown.
					contentView.getLayoutParams().height = height;
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Each frame truncates the animated float to whole pixels and lays the view
					// out again.
					layoutParams.height = ((Float) animation
							.getAnimatedValue()).intValue();
					contentView.setLayoutParams(layoutParams);
					contentView.requestLayout();
				}
			});
			anim.start();
		}

	}

	/**
	 * Full content height per item view; weak keys let an entry go once the list no longer holds
	 * that view.
	 */
	WeakHashMap<View, Integer> heightCache = new WeakHashMap<View, Integer>();

	/**
	 * Refreshes the banner's logo, name and number from the server, while the type line still
	 * comes from the intent's card. An error code or a parse error leaves the intent values shown.
	 */
	public void loadBankInfo() {
		HttpRequest.get(IntelligentPlanActivity.this,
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
	 * shown otherwise. A parse error or failed request leaves the button as the layout set it.
	 */
	public void loadReportInfo() {
		HttpRequest.get(IntelligentPlanActivity.this,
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
								// Kept in fields for onClick to pass to the web view.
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
