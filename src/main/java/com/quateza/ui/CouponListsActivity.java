/*
 * Shows one of four paged lists, chosen by the "type" intent extra (1 to 4): sent coupons,
 * received coupons, sign-in rewards or score records. That choice is set once in onCreate and
 * never changes. Each kind has a load method that requests page pageIndex with the session, and a
 * parse method that appends parsed items to that kind's own list and adapter. pageIndex and
 * itemCount are shared by all kinds: pull-to-refresh resets the page to 0 and clears the list,
 * while load-more advances only after a full page of 10. onLoadFailed steps pageIndex back after a
 * failed page, so the next load-more asks for the same page again.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.google.gson.Gson;
import com.quateza.adapter.SendCouponAdapter;
import com.quateza.adapter.SignCouponAdapter;
import com.quateza.adapter.SignCouponAdapter2;
import com.quateza.adapter.UseCouponAdapter;
import com.quateza.bean.ScoreBean;
import com.quateza.bean.SendCouponBean;
import com.quateza.bean.SignCouponBean;
import com.quateza.bean.UseCouponBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListsActivity extends BaseWhiteActivity implements View.OnClickListener{

	private String session;
	/**
	 * The default 1 matches the fallback used when the intent carries no "type".
	 */
	private int couponType = 1;
	private ImageView top_back ;
	private TextView top_title,tv_em;
	private AbPullListView lv_coupons;
	private LinearLayout ll_zhanwei;
	
	/**
	 * Zero-based page number, sent as the "page" query value.
	 */
	private int pageIndex = 0;
	/**
	 * Number of items in the last ec-200 response. It starts at 0, so load-more does nothing
	 * before a first successful page.
	 */
	private int itemCount = 0;
	
	private List<SendCouponBean> sendCoupons = new ArrayList<SendCouponBean>();
	private SendCouponAdapter sendCouponAdapter = null;
	
	private List<UseCouponBean> useCoupons = new ArrayList<UseCouponBean>();
	private UseCouponAdapter useCouponAdapter = null;
	
	private List<SignCouponBean> signCoupons = new ArrayList<SignCouponBean>();
	private SignCouponAdapter2 signCouponAdapter = null;

	private List<ScoreBean> scoreBeans = new ArrayList<ScoreBean>();
	private SignCouponAdapter scoreAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponlists);
		session = PrefUtils.getString(this, "session");
		// A missing extra falls back to 1, the sent-coupon list; a value outside 1 to 4 loads
		// nothing.
		couponType = getIntent().getIntExtra("type", 1);
		initViews();
		if (couponType == 1) {
			loadSendCoupons();
		} else if (couponType == 2) {
			loadUseCoupons();
		} else if (couponType == 3) {
			loadSignCoupons();
		} else if(couponType == 4) {
			loadScores();
		}
	}

	private void initViews() {
		top_back = (ImageView) findViewById(R.id.top_back);
		top_title = (TextView) findViewById(R.id.top_title);
		lv_coupons = (AbPullListView)findViewById(R.id.lv_coupons);
		ll_zhanwei = (LinearLayout) findViewById(R.id.ll_zhanwei);
		tv_em = (TextView) findViewById(R.id.tv_em);
		
		top_back.setOnClickListener(this);
		
		String title = getIntent().getStringExtra("title");
		top_title.setText(title);
		
		lv_coupons.setAbOnListViewListener(new AbOnListViewListener() {
			
			@Override
			public void onRefresh() {
				// The parse methods only append, so the list is cleared and its adapter notified
				// before the first page is requested again; without this, a refresh would
				// duplicate rows. itemCount is overwritten when the response is parsed.
				pageIndex = 0;
				if (couponType == 1) {
					sendCoupons.clear();
					if (sendCouponAdapter != null) sendCouponAdapter.notifyDataSetChanged();
					loadSendCoupons();
				} else if (couponType == 2) {
					useCoupons.clear();
					if (useCouponAdapter != null) useCouponAdapter.notifyDataSetChanged();
					loadUseCoupons();
				} else if (couponType == 3) {
					signCoupons.clear();
					if (signCouponAdapter != null) signCouponAdapter.notifyDataSetChanged();
					loadSignCoupons();
				} else if(couponType == 4) {
					scoreBeans.clear();
					if (scoreAdapter != null) scoreAdapter.notifyDataSetChanged();
					loadScores();
				}
			}
			
			@Override
			public void onLoadMore() {
				// 上一页满10条时才加载下一页
				if (itemCount == 10) {
					// For example, with pages of 10, 10 and 4 items, the third response sets
					// itemCount to 4, so the next pull only stops the footer.
					pageIndex++;
					if (couponType == 1) {
						loadSendCoupons();
					} else if (couponType == 2) {
						loadUseCoupons();
					} else if (couponType == 3) {
						loadSignCoupons();
					} else if(couponType == 4) {
						loadScores();
					}
				} else {
					lv_coupons.stopLoadMore();
				}
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		}
	}

	private void onLoadFailed() {
		// Keeps pageIndex at 0 or above. For example, if page 2 fails, pageIndex drops to 1 while
		// itemCount stays 10, so the next load-more asks for page 2 again.
		if (pageIndex > 0) {
			pageIndex--;
		}
		lv_coupons.stopLoadMore();
		lv_coupons.stopRefresh();
	}
	
	/**
     * @Description 已发优惠券接口
     */
    public void loadSendCoupons() {
    	// The page sent is the current pageIndex, so callers set or advance it before calling; the
    	// type is always 1.
    	String url = AppConstants.checkCouponSendRecordUrl + session + "&type=1&page=" +pageIndex;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object userTag) {
				parseSendCoupons((String) userTag);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				// A network failure rolls back the page and stops both the refresh and load-more
				// indicators.
				onLoadFailed();
			}


		});
    }
	
	protected void parseSendCoupons(String result) {
		try {
		    JSONObject jsonObject = new JSONObject(result);
		    int ec = jsonObject.getInt("ec");
		    // "em" is read before ec is checked, so a response without it throws even when ec is
		    // 200; the exception is only printed and the indicators are not stopped.
		    String em = jsonObject.getString("em");
		    if(ec == 200){
                // Counts only this page's items, ready for the next onLoadMore check.
                this.itemCount = 0;
                ll_zhanwei.setVisibility(View.GONE);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for(int i = 0 ; i < jsonArray.length() ; i++){
                    Object jsonObject2 = jsonArray.get(i);
                    Gson gson = new Gson();
                    SendCouponBean sendCouponBean = gson.fromJson(jsonObject2.toString(), SendCouponBean.class);
                    sendCoupons.add(sendCouponBean);
                    itemCount ++;
                }
            }else{
                // Any non-200 code shows "em" in the placeholder and as a toast, then rolls back
                // the page; rows already loaded stay in the list.
                ll_zhanwei.setVisibility(View.VISIBLE);
                tv_em.setText(em);
                ToastUtils.showToast(getApplicationContext(), em);
                onLoadFailed();
            }
            // The adapter is built once over the shared list; later pages were appended to that
            // same list, so notifying is enough.
            if(sendCouponAdapter == null){
                sendCouponAdapter = new SendCouponAdapter(sendCoupons, getApplicationContext());
                lv_coupons.setAdapter(sendCouponAdapter);
            }else{
                sendCouponAdapter.notifyDataSetChanged();
            }
            // Both indicators are stopped, since this one parse handles responses to refresh and
            // to load-more alike.
            lv_coupons.stopLoadMore();
            lv_coupons.stopRefresh();
        } catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
     * @Description 已领优惠券接口
     */
    public void loadUseCoupons() {
    	// Same paging as loadSendCoupons, against the use-record URL, also with type 1.
    	String url = AppConstants.checkCouponUseRecordUrl + session + "&type=1&page=" + pageIndex;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object userTag) {
				parseUseCoupons((String) userTag);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				onLoadFailed();
			}
		});

    }
    /**
     * Same rules as parseSendCoupons for itemCount, the placeholder, rollback and the adapter,
     * applied to UseCouponBean items.
     */
    protected void parseUseCoupons(String result) {
    	try {
    		JSONObject jsonObject = new JSONObject(result);
    		int ec = jsonObject.getInt("ec");
    		String em = jsonObject.getString("em");
    		if(ec == 200){
    			this.itemCount = 0;
    			ll_zhanwei.setVisibility(View.GONE);
    			JSONArray jsonArray = jsonObject.getJSONArray("data");
    			for(int i = 0 ; i < jsonArray.length() ; i++){
    				Object jsonObject2 = jsonArray.get(i);
    				Gson gson = new Gson();
    				UseCouponBean useCouponBean = gson.fromJson(jsonObject2.toString(), UseCouponBean.class);
    				useCoupons.add(useCouponBean);
    				itemCount ++;
    			}
    		}else{
    			ll_zhanwei.setVisibility(View.VISIBLE);
                tv_em.setText(em);
    			ToastUtils.showToast(getApplicationContext(), em);
    			onLoadFailed();
    		}
    		if(useCouponAdapter == null){
    			useCouponAdapter = new UseCouponAdapter(useCoupons, getApplicationContext());
    			lv_coupons.setAdapter(useCouponAdapter);
    		}else{
    			useCouponAdapter.notifyDataSetChanged();
    		}
            lv_coupons.stopLoadMore();
            lv_coupons.stopRefresh();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * @Description 签到优惠券接口
     */
    public void loadSignCoupons() {
    	// Sends only the session and page, with no type value.
    	String url = AppConstants.punchRewardListUrl + session + "&page=" + pageIndex;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object userTag) {
				parseSignCoupons((String) userTag);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				onLoadFailed();
			}
		});
    }

	protected void parseSignCoupons(String result) {
		try {
		    JSONObject jsonObject = new JSONObject(result);
		    int ec = jsonObject.getInt("ec");
		    String em = jsonObject.getString("em");
		    if(ec == 200){
                this.itemCount = 0;
                ll_zhanwei.setVisibility(View.GONE);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for(int i = 0 ; i < jsonArray.length() ; i++){
                    Object jsonObject2 = jsonArray.get(i);
                    Gson gson = new Gson();
                    SignCouponBean signCouponBean = gson.fromJson(jsonObject2.toString(), SignCouponBean.class);
                    signCoupons.add(signCouponBean);
                    itemCount ++;
                }
            }else{
                ll_zhanwei.setVisibility(View.VISIBLE);
                tv_em.setText(em);
                ToastUtils.showToast(getApplicationContext(), em);
                onLoadFailed();
            }
            if(signCouponAdapter == null){
                // This list uses SignCouponAdapter2; the score list below uses SignCouponAdapter.
                signCouponAdapter = new SignCouponAdapter2(signCoupons, getApplicationContext());
                lv_coupons.setAdapter(signCouponAdapter);
            }else{
                signCouponAdapter.notifyDataSetChanged();
            }
            lv_coupons.stopLoadMore();
            lv_coupons.stopRefresh();
        } catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description 积分收支 接口
	 */
	public void loadScores() {
		// Same paging as the other loads; failures roll back through onLoadFailed.
		String url = AppConstants.userScoresListUrl + session + "&page=" + pageIndex;
		HttpRequest.get(this, url, new BaseHttpRequestCallback() {

			@Override
			protected void onSuccess(Object userTag) {
				parseScores((String) userTag);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				onLoadFailed();
			}
		});
	}

	protected void parseScores(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int ec = jsonObject.getInt("ec");
			String em = jsonObject.getString("em");
			if(ec == 200){
				this.itemCount = 0;
				ll_zhanwei.setVisibility(View.GONE);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for(int i = 0 ; i < jsonArray.length() ; i++){
					Object jsonObject2 = jsonArray.get(i);
					Gson gson = new Gson();
					ScoreBean scoreBean = gson.fromJson(jsonObject2.toString(), ScoreBean.class);
					scoreBeans.add(scoreBean);
					itemCount ++;
				}
			}else{
				ll_zhanwei.setVisibility(View.VISIBLE);
				tv_em.setText(em);
				ToastUtils.showToast(getApplicationContext(), em);
				onLoadFailed();
			}
			if (scoreAdapter == null){
				// Score records are shown through SignCouponAdapter, built once and then only
				// notified, like the other lists.
				scoreAdapter = new SignCouponAdapter(scoreBeans, getApplicationContext());
				lv_coupons.setAdapter(scoreAdapter);
			}else{
				scoreAdapter.notifyDataSetChanged();
			}
			lv_coupons.stopLoadMore();
			lv_coupons.stopRefresh();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
