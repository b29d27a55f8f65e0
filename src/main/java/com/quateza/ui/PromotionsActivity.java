/*
 * Lists promotions fetched from the server and routes taps on them. onCreate reads the session and
 * binds views, then loadPromotions refills the promotions list that the adapter is bound to. Taps
 * branch on each item's skip value: 1 picks a native screen by url key, with the coupon and
 * check-in screens passed through PageNavigator.requireAuthThenActivity, 2 opens a web page or a
 * default article, and 8 and 13 open the two share screens.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.adapter.PromotionAdapter;
import com.quateza.bean.PromotionsBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.PrefUtils;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, used only for the back button.
 */
public class PromotionsActivity extends BaseWhiteActivity implements View.OnClickListener {
    private ImageView backView;
    private TextView titleView;
    private ListView listView;
    private PromotionAdapter adapter;
    private ProgressLinearLayout progressLayout;
    private String session = "";
    /**
     * Shared with the adapter and refilled in place by loadPromotions, so taps and rows always
     * index the same list.
     */
    private List<PromotionsBean> promotions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
        session = PrefUtils.getString(getApplicationContext(), "session");
        // Views are bound before loading because the request callbacks use progressLayout and
        // listView.
        initViews();
        loadPromotions();
    }

    private void initViews() {
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        backView = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        listView = (ListView) findViewById(R.id.lv_promotions);

        backView.setOnClickListener(this);
        titleView.setText(getIntent().getStringExtra("title"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Declared final so the Runnables below can read its next-page title.
                final PromotionsBean promotion = promotions.get(position);
                // Skip values other than 1, 2, 8 and 13, and url keys other than the three listed,
                // do nothing.
                if (promotion.getSkip() == 1) {
                    switch (promotion.getUrl()) {
                        case "discountCoupon":
                            // The coupon page is wrapped in a Runnable and handed to
                            // requireAuthThenActivity, which decides whether to run it; the score
                            // page below opens directly.
                            PageNavigator.requireAuthThenActivity(PromotionsActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getApplicationContext(), CouponsActivity.class);
                                    intent.putExtra("title", promotion.getNextPageTitle());
                                    startActivity(intent);
                                }
                            });
                            break;
                        case "myscore":
                            Intent scoreIntent = new Intent(getApplicationContext(), MyScoreActivity.class);
                            scoreIntent.putExtra("title", promotion.getNextPageTitle());
                            startActivity(scoreIntent);
                            break;
                        case "dakaactive":
                            PageNavigator.requireAuthThenActivity(PromotionsActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(getApplicationContext(), AppSigninActivity.class);
                                    intent.putExtra("title", promotion.getNextPageTitle());
                                    startActivity(intent);
                                }
                            });
                            break;
                    }
                } else if (promotion.getSkip() == 2) {
                    // An empty url falls back to the in-app article of type "artical-detail" with
                    // number 1 instead of the web view.
                    if (!promotion.getUrl().equals("")) {
                        Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                        intent.putExtra("title", promotion.getName());
                        intent.putExtra("url", promotion.getUrl());
                        startActivity(intent);
                    } else {
                        PageNavigator.openArticleWithType(PromotionsActivity.this, "artical-detail", 1);
                    }
                } else if (promotion.getSkip() == 8) {
                    Intent intent = new Intent(getApplicationContext(), ShareFriendsActivity.class);
                    intent.putExtra("title", promotion.getName());
                    startActivity(intent);
                } else if (promotion.getSkip() == 13) {
                    Intent intent = new Intent(getApplicationContext(), ShareFriendsYsfActivity.class);
                    intent.putExtra("title",promotion.getName());
                    // Starts the second share screen without a transition animation.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered here, so no other id reaches this switch.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }

    public void loadPromotions() {
        // The request URL is the base constant followed directly by the session token.
        HttpRequest.get(this, AppConstants.indexActiveUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("ec");
                    // Both branches create or refresh the adapter; a non-200 ec keeps the previous
                    // entries, which on the first load is an empty list.
                    if (code == 200) {
                        JSONArray array = object.getJSONArray("data");
                        promotions.clear();
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is turned back into a JSON string and parsed by
                            // Gson into its own PromotionsBean.
                            PromotionsBean promotionsBean = new Gson().fromJson(array.get(i).toString(), PromotionsBean.class);
                            promotions.add(promotionsBean);
                        }
                        if(adapter==null){
                            // The adapter is created with the application context rather than the
                            // activity.
                            adapter = new PromotionAdapter(promotions, getApplicationContext());
                            listView.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        if(adapter==null){
                            adapter = new PromotionAdapter(promotions, getApplicationContext());
                            listView.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and no adapter is attached on that load.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Failures add nothing here; the list keeps whatever it held.
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Shown when the request starts and hidden in onFinish after success or failure.
                progressLayout.showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.hideProgress();
            }
        });
    }
}
