/*
 * Shows a paged, pull-to-refresh list of evaluation history records, fetched from
 * evaluationHistoryUrl with the stored session. records holds every loaded page and backs
 * HistoryAdapter, which is created on the first successful response and only notified after that.
 * page is the zero-based page sent to the server, and pageCount is the size of the last successful
 * page. Load-more asks for the next page only when the last page held exactly 10 records. Tapping
 * a record opens its URL in a web view when its status is 1, and otherwise shows its message.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.google.gson.Gson;
import com.quateza.adapter.HistoryAdapter;
import com.quateza.bean.TestCardBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistortyActivity extends BaseWhiteActivity {
    private AbPullListView listView;
    private HistoryAdapter historyAdapter;
    private ImageView backButton;
    private TextView titleText;
    private TextView infoText;
    private String session;
    private List<TestCardBean> records = new ArrayList<>();
    /**
     * Zero-based page number sent as the page parameter. Load-more raises it, refresh resets it to
     * 0, and a failed request lowers it again.
     */
    private int page = 0;
    /**
     * Number of records in the last successful response; 10 is taken as a full page, meaning more
     * may follow.
     */
    private int pageCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histortysearch);
        session = PrefUtils.getString(this, "session");
        initViews();
        loadHistory();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        titleText.setText(R.string.creditcard_lscx);
        infoText = (TextView) findViewById(R.id.tv_info);
        listView = (AbPullListView) findViewById(R.id.lv_histortySearch);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 maps to records index 0, because the offset of one assumes a single
                // header row above the records.
                TestCardBean historyBean = records.get(position - 1);
                if (historyBean.getStatus() == 1) {
                    Intent intent = new Intent(HistortyActivity.this, WebviewServiceActivity.class);
                    intent.putExtra("title", "测评结果");
                    intent.putExtra("more", 3);
                    intent.putExtra("url", historyBean.getUrl());
                    startActivity(intent);

                } else {
                    ToastUtils.showToast(getApplicationContext(), historyBean.getMsg());
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setAbOnListViewListener(new AbOnListViewListener() {
            @Override
            public void onRefresh() {
                // Clearing the list and notifying at once keeps the adapter from showing stale
                // rows while the first page loads again.
                page = 0;
                records.clear();
                if (historyAdapter != null) {
                    historyAdapter.notifyDataSetChanged();
                }
                loadHistory();
            }

            @Override
            public void onLoadMore() {
                // With a full page (pageCount 10), page goes from 0 to 1 and the next page is
                // requested. With 7 records the end is assumed, and the load-more indicator just
                // stops.
                if (pageCount == 10) {
                    page++;
                    loadHistory();
                } else {
                    listView.stopLoadMore();
                }
            }
        });
    }

    /**
     * 发起查询
     */
    public void loadHistory() {
        // Fetches the current page, then appends it to records.
        HttpRequest.get(this, AppConstants.evaluationHistoryUrl + session + "&page=" + page, new BaseHttpRequestCallback() {

            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String t) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    if (code == 200) {
                        // Reset before counting, so pageCount reflects only this response; an
                        // empty array leaves it at 0 and stops further load-more.
                        pageCount = 0;
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            Gson gson = new Gson();
                            TestCardBean result = gson.fromJson(array.get(i).toString(), TestCardBean.class);
                            records.add(result);
                            pageCount++;
                        }

                        // The adapter is created once over the shared records list; later pages
                        // only need a change notification.
                        if (historyAdapter == null) {
                            historyAdapter = new HistoryAdapter(HistortyActivity.this, records);
                            listView.setAdapter(historyAdapter);
                        } else {
                            historyAdapter.notifyDataSetChanged();
                        }
                        listView.stopLoadMore();
                        listView.stopRefresh();
                    } else {
                        listView.stopLoadMore();
                        listView.stopRefresh();
                        // The server's em message goes both into the info text and into a toast.
                        infoText.setText(jsonObject.getString("em"));
                        ToastUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.stopLoadMore();
                    listView.stopRefresh();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Undoing the increment lets the next load-more retry the same page: a failed page
                // 2 drops back to 1, and the retry asks for 2 again. Page 0 stays at 0.
                if (page > 0) {
                    page--;
                }
                listView.stopLoadMore();
                listView.stopRefresh();
            }
        });
    }


}
