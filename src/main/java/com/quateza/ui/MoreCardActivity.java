/*
 * Fetches a list of bank card entries for the current session and shows them in a plain ListView.
 * A progress indicator is visible while the request runs. Tapping an entry opens
 * WebviewServiceActivity with that entry's name as the title and its url. The cards list is shared
 * by the response handler, the adapter and the click listener.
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
import com.quateza.adapter.CardBankAdapter;
import com.quateza.bean.CardBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多银行类型
 */
public class MoreCardActivity extends BaseWhiteActivity{

    private ListView listView;
    private ImageView backButton;
    private TextView titleText;
    private ProgressLinearLayout progressLayout;

    /**
     * Starts as "" and is replaced in onCreate by the stored session value, before loadCards
     * builds its URL from it.
     */
    private String sessionId = "";
    private List<CardBean> cards = new ArrayList<>();
    private CardBankAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morecard);
        sessionId = PrefUtils.getString(this, "session");
        initViews();
        loadCards();
    }

    private void initViews() {
        progressLayout = (ProgressLinearLayout)findViewById(R.id.ll_progress);
        backButton = (ImageView)findViewById(R.id.top_back);
        titleText = (TextView)findViewById(R.id.top_title);
        listView = (ListView)findViewById(R.id.lv_morecard);
        titleText.setText(R.string.card_title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A plain ListView has no header row here, so the position indexes cards directly,
                // unlike the offset used in the message list.
                CardBean bean = cards.get(position);
                Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                intent.putExtra("title", bean.getName());
                intent.putExtra("url", bean.getUrl());
                startActivity(intent);
            }
        });
    }

    public void loadCards() {
        HttpRequest.get(this, AppConstants.cardBankMoreUrl + sessionId, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((String)data);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        // Clearing only inside the 200 branch means a reload replaces the entries.
                        // A non-200 response leaves the previously shown cards untouched.
                        cards.clear();
                        JSONArray cardArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < cardArray.length(); i++) {
                            CardBean cardBean = new Gson().fromJson(cardArray.get(i).toString(), CardBean.class);
                            cards.add(cardBean);
                        }
                        // The adapter is created lazily on the first good response and keeps a
                        // reference to cards, so later reloads only notify it.
                        if (adapter == null) {
                            adapter = new CardBankAdapter(cards, getApplicationContext());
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

            @Override
            public void onStart() {
                super.onStart();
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
