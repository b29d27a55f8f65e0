/*
 * Shows a paged list of history records fetched from AppConstants.devicePaymentOrderListUrl for
 * the stored session, with pull-to-refresh and load-more. onCreate reads the session, builds the
 * views, then loads page 0. loadHistory appends each parsed item to historyList, which the adapter
 * shares, so every reload path first resets page and clears that list. itemCount holds the size of
 * the last successful page and decides whether load-more sends another request.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.ab.view.listener.AbOnListViewListener;
import com.ab.view.pullview.AbPullListView;
import com.google.gson.Gson;
import com.quateza.adapter.BuyPosHistoryAdapter;
import com.quateza.bean.BuyPosHistroryBean;
import com.quateza.callback.ActionCallback;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyPosHistroryActivoty extends BaseWhiteActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private AbPullListView listView;
    private String session;
    /**
     * The adapter is given this same list object, so adding to it or clearing it changes what the
     * list view shows once notifyDataSetChanged runs.
     */
    private List<BuyPosHistroryBean> historyList = new ArrayList<>();
    private BuyPosHistoryAdapter adapter = null;
    private TextView infoText;
    /**
     * Zero-based page index sent with each request. A refresh resets it to 0, load-more increments
     * it, and a failed request steps it back.
     */
    private int page = 0;
    /**
     * Number of items parsed from the last response whose ec was 200. Other responses leave it
     * unchanged.
     */
    private int itemCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_applyposhis2);
        // Read once here and concatenated into every request URL, so it must be set before
        // loadHistory runs.
        session = PrefUtils.getString(this, "session");
        initViews();
        loadHistory();

    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        listView = (AbPullListView) findViewById(R.id.lv_poshis);
        infoText = (TextView) findViewById(R.id.tv_info);

        backButton.setOnClickListener(this);

        titleView.setText(getIntent().getStringExtra("title"));

        // On the call from onCreate the adapter is still null, so this branch creates it over
        // historyList.
        if (adapter == null) {
            adapter = new BuyPosHistoryAdapter(historyList, this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The adapter's action triggers the same full reload as pull-to-refresh. Resetting page
        // and emptying the shared list first keeps page 0 from being appended after old rows.
        adapter.setListener(new ActionCallback() {
            @Override
            public void onAction() {
                page = 0;
                historyList.clear();
                adapter.notifyDataSetChanged();
                loadHistory();
            }
        });

        listView.setAbOnListViewListener(new AbOnListViewListener(){

            @Override
            public void onRefresh() {

                page = 0;
                historyList.clear();
                adapter.notifyDataSetChanged();
                loadHistory();
            }

            @Override
            public void onLoadMore() {

                // only a full page of 10 items means more may follow
                if(itemCount == 10){

                    page++;
                    loadHistory();

                }
                else{

                    // A short last page, e.g. 7 items, leaves itemCount at 7, so load-more just
                    // stops its spinner without a request.
                    listView.stopLoadMore();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.top_back:
                finish();
        }
    }

    // 申请pos记录
    public void loadHistory(){

        // The page is appended as a query value, e.g. page 2 gives "...&page=2". Results are added
        // to the existing rows, not swapped in.
        HttpRequest.get(this, AppConstants.devicePaymentOrderListUrl + session + "&page=" + page, new BaseHttpRequestCallback(){

            @Override
            protected void onSuccess(Object data) {

                String str = (String)data;
                handleResponse(str);
            }

            protected void handleResponse(String response) {

                try{

                    JSONObject json = new JSONObject(response);
                    int ec = json.getInt("ec");
                    String em = json.getString("em");
                    if(ec == 200){

                        // Reset before counting so itemCount reflects only this page. An empty
                        // data array leaves it at 0, which turns load-more into a no-op.
                        itemCount = 0;
                        JSONArray array = json.getJSONArray("data");
                        for(int i=0;i<array.length();i++){

                            BuyPosHistroryBean bean = new Gson().fromJson(array.get(i).toString(),BuyPosHistroryBean.class);
                            historyList.add(bean);
                            itemCount ++;
                        }
                    }
                    else{

                        // On any ec other than 200 the em text goes to both the info view and a
                        // toast. The list and page stay as they were.
                        infoText.setText(em);
                        ToastUtils.showToast(getApplicationContext(),em);
                    }

                    if(adapter == null){
                        adapter = new BuyPosHistoryAdapter(historyList,BuyPosHistroryActivoty.this);
                        listView.setAdapter(adapter);
                    }
                    else{
                        adapter.notifyDataSetChanged();
                    }

                    listView.stopLoadMore();
                    listView.stopRefresh();

                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Going back one page makes the next load-more ask for the same page again. The
                // check keeps page from dropping below 0.
                if (page > 0) {
                    page--;
                }
                listView.stopLoadMore();
                listView.stopRefresh();
            }
        });
    }
}
