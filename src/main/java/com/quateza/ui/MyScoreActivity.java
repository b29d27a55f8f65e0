/*
 * Shows the user's points page. The title comes from the intent, falling back to "我的积分".
 * loadScores fetches a heading, the user's point amount, an activity heading and a list of point
 * activities, and the activities are shown through ScoresImageAdapter in a MyListview. Tapping an
 * activity that has a URL opens it in WebviewServiceActivity. The points-record text opens
 * CouponListsActivity with type 4.
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quateza.adapter.ScoresImageAdapter;
import com.quateza.bean.ScoresActivityBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.views.MyListview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分
 */
public class MyScoreActivity extends BaseWhiteActivity implements View.OnClickListener{

    private ImageView backButton;
    private TextView titleText;
    private TextView rightText;
    private TextView scoreTitleText,scoreValueText;
    private TextView scoresListText;
    private TextView activityTitleText;
    private MyListview listView;

    private String sessionId;

    private List<ScoresActivityBean> scores = new ArrayList<>();
    private ScoresImageAdapter adapter = null;

    /**
     * Image options show scores_tupian while loading and on failure, and cache in memory and on
     * disk. They decode as RGB_565, which uses 2 bytes per pixel instead of 4 for ARGB_8888, and
     * they clear the view before each load.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisc(true)
            .showImageOnLoading(R.drawable.scores_tupian)//设置图片在下载期间显示的图片
            .showImageOnFail(R.drawable.scores_tupian)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .resetViewBeforeLoading(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scores);
        sessionId = PrefUtils.getString(this, "session");
        initViews();
        loadScores();
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.top_back);
        titleText = (TextView)findViewById(R.id.top_title);
        rightText = (TextView)findViewById(R.id.top_right);
        String title = getIntent().getStringExtra("title");
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string, so either case
        // falls back to the default title.
        if (TextUtils.isEmpty(title)) {
            titleText.setText("我的积分");
        } else {
            titleText.setText(title);
        }

        // The header's right-hand text is hidden, and it is also sized to 13sp and recoloured, so
        // it is already styled if something makes it visible later.
        rightText.setVisibility(View.GONE);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);//sp
        rightText.setTextColor(getResources().getColor(R.color.fra_textcolor));
        scoreTitleText = (TextView)findViewById(R.id.tv_title);
        scoreValueText = (TextView)findViewById(R.id.tv_value);
        scoresListText = (TextView)findViewById(R.id.tv_scoresList);
        activityTitleText = (TextView)findViewById(R.id.tv_scoreuseTitle);
        listView = (MyListview)findViewById(R.id.lv_imgs);

        backButton.setOnClickListener(this);
        scoresListText.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries with a null or empty URL do nothing when tapped. The position indexes
                // scores directly, since no header offset is applied here.
                if (!TextUtils.isEmpty(scores.get(position).getUrl())) {
                    Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                    intent.putExtra("title", scores.get(position).getTitle());
                    intent.putExtra("url", scores.get(position).getUrl());
                    startActivity(intent);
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
            case R.id.tv_scoresList:
                Intent intent = new Intent(getApplicationContext(), CouponListsActivity.class);
                // The same CouponListsActivity is started with type 4 and the title "积分记录". What
                // that type value selects is decided by that activity.
                intent.putExtra("type", 4);
                intent.putExtra("title", "积分记录");
                startActivity(intent);
                break;
        }
    }

    public void loadScores() {
        HttpRequest.get(this, AppConstants.userScoresUrl + sessionId, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((String)data);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ec = jsonObject.getInt("ec");
                    // Any other ec is ignored without notice, and the views keep whatever they
                    // showed before.
                    if (ec == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String title = dataObject.getString("title");//title
                        // The total is read and discarded, but getString still throws if the key
                        // is absent. A response missing totalScoresAmount therefore skips every
                        // update below, through the JSONException.
                        dataObject.getString("totalScoresAmount");//总积分
                        String scoresAmount = dataObject.getString("scoresAmount");//用户积分
                        String activityTitle = dataObject.getString("activityTitle");//积分活动
                        JSONArray scoreActivity = dataObject.getJSONArray("activity");
                        // The list is cleared only after all header fields have parsed, so a
                        // response with missing keys leaves the previous activities in place.
                        scores.clear();
                        for (int i = 0; i < scoreActivity.length(); i++) {
                            ScoresActivityBean scoresActivityBean = new Gson().fromJson(scoreActivity.get(i).toString(), ScoresActivityBean.class);
                            scores.add(scoresActivityBean);
                        }
                        scoreTitleText.setText(title);
                        scoreValueText.setText(scoresAmount);
                        activityTitleText.setText(activityTitle);
                        // The adapter is created once and bound to scores, so later loads only
                        // notify it after the list is refilled.
                        if (adapter == null) {
                            adapter = new ScoresImageAdapter(scores, getApplicationContext());
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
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
}
