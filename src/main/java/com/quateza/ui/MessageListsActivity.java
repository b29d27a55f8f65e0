/*
 * Pages through the user's messages from the server and shows them in a pull-to-refresh list.
 * onCreate loads page 0. Pull-to-refresh resets the page and empties the list before reloading.
 * Load-more asks for the next page only when the previous response held 10 items. Every successful
 * response appends MessageBeans to the shared messages list, which the adapter shows directly. A
 * failed or rejected request rolls back the page number, and tapping a row opens
 * MessageContentActivity with that bean.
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
import com.quateza.adapter.MessageAdapter;
import com.quateza.bean.MessageBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息提醒和信用教育列表
 */

public class MessageListsActivity extends BaseWhiteActivity implements View.OnClickListener{

    private ImageView backButton;
    private TextView titleText;
    private AbPullListView listView;
    private LinearLayout placeholderLayout;
    private TextView emptyText;

    private String sessionId;

    private List<MessageBean> messages = new ArrayList<>();
    private MessageAdapter adapter = null;

    /**
     * Zero-based index of the page to request. onLoadMore raises it before fetching, and an error
     * lowers it again, so a failed load-more retries the same page next time.
     */
    private int page = 0;
    /**
     * Number of items in the last successful response. A value of 10 counts as a full page,
     * meaning more may exist: with 10, load-more asks for page + 1, and with 7 it just stops the
     * footer.
     */
    private int pageSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msglists);
        sessionId = PrefUtils.getString(this, "session");
        initViews();
        loadMessages();
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.top_back);
        titleText = (TextView)findViewById(R.id.top_title);
        listView = (AbPullListView)findViewById(R.id.lv_msgs);
        placeholderLayout = (LinearLayout)findViewById(R.id.ll_zhanwei);
        emptyText = (TextView)findViewById(R.id.tv_em);
        backButton.setOnClickListener(this);
        titleText.setText(getIntent().getStringExtra("title"));

        listView.setAbOnListViewListener(new AbOnListViewListener() {
            /**
             * 刷新数据
             */
            @Override
            public void onRefresh() {
                page = 0;
                // The list is emptied and the adapter notified before the request, so old rows are
                // not shown while page 0 reloads. The new results are then appended to the empty
                // list.
                messages.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadMessages();
            }

            /**
             * 获取更多数据
             */
            @Override
            public void onLoadMore() {
                if (pageSize == 10) {
                    page++;
                    loadMessages();
                } else {
                    listView.stopLoadMore();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), MessageContentActivity.class);
                // The position is shifted by one to skip the pull list's header row, so tapped row
                // 1 maps to messages[0]. The bean is cast to Serializable to go into the extra.
                intent.putExtra("messaage", (Serializable) messages.get(position - 1));
                startActivity(intent);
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

    public void loadMessages() {
        // The session id is appended straight after recordMessageUrl, followed by "&page=", so
        // that URL constant must end with the session query parameter.
        HttpRequest.get(this, AppConstants.recordMessageUrl + sessionId + "&page="+page, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((String)data);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        placeholderLayout.setVisibility(View.GONE);
                        // Reset before counting so pageSize reflects only this response. This
                        // count drives the full-page check in onLoadMore.
                        pageSize = 0;
                        JSONArray msgsArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < msgsArray.length(); i++) {
                            // Each array element is parsed on its own by Gson and appended rather
                            // than replacing anything, so successive pages build up in messages.
                            MessageBean message = new Gson().fromJson(msgsArray.get(i).toString(), MessageBean.class);
                            messages.add(message);
                            pageSize++;
                        }
                    } else {
                        // Undoes the increment from onLoadMore; at page 0 there is nothing to
                        // undo. The placeholder and the server's message are shown even if earlier
                        // pages are already in the list.
                        if (page > 0) {
                            page--;
                        }
                        placeholderLayout.setVisibility(View.VISIBLE);
                        emptyText.setText(em);
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                    // The adapter is created once, on the first response, and bound to the same
                    // messages list. Later responses only need to notify it.
                    if (adapter == null) {
                        adapter = new MessageAdapter(messages, getApplicationContext());
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Both indicators are stopped whichever gesture started the load, since the
                    // handler does not track whether it was a refresh or a load-more.
                    listView.stopLoadMore();
                    listView.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A network failure rolls the page back in the same way as a non-200 response, but
                // leaves the placeholder and the list as they were.
                if (page > 0) {
                    page--;
                }
                listView.stopLoadMore();
                listView.stopRefresh();
            }
        });
    }

}
