/*
 * Shows a list of history records fetched from the server. onCreate reads the code extra and picks
 * one of two endpoints: code 1 calls loadHistoryByType, and any other value, including a missing
 * extra that defaults to 0, calls loadHistory. Both requests append the stored session to their
 * URL, parse the data array into PosHistroryBean items in historyBeans, and feed them to one
 * shared PosHistoryAdapter. Error text from the server, or a parse failure, is shown in infoView
 * and as a toast.
 */
package com.quateza.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.adapter.PosHistoryAdapter;
import com.quateza.bean.PosHistroryBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyPosHistroryActivoty extends BaseWhiteActivity implements View.OnClickListener {


    private ImageView backButton;
    private TextView titleView;
    private ListView historyList;
    /**
     * Shared by both loaders; cleared and refilled on each successful reply.
     */
    private List<PosHistroryBean> historyBeans = new ArrayList<>();
    private PosHistoryAdapter historyAdapter = null;

    private String session;
    private TextView infoView;
    /**
     * Copied from the code extra; 1 selects the changePosHistoryUrl endpoint, and any other value
     * selects deviceRequestListUrl.
     */
    private int listType = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyposhis);
        session = PrefUtils.getString(this, "session");
        listType = getIntent().getIntExtra("code",0);
        // Views are bound before loading so that the callbacks can fill historyList and infoView.
        initViews();
        if (listType == 1) {
            loadHistoryByType();
        }else{
            loadHistory();
        }

    }


    private void initViews() {

        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        historyList = (ListView) findViewById(R.id.lv_poshis);
        infoView = (TextView) findViewById(R.id.tv_info);
        backButton.setOnClickListener(this);
        // The title comes from the title extra, so the caller names the list.
        titleView.setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
        }

    }
    public void loadHistory() {
        // GET to deviceRequestListUrl with the session appended; onSuccess passes the raw body to
        // handleResponse as a String.
        HttpRequest.get(ApplyPosHistroryActivoty.this, AppConstants.deviceRequestListUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {

                handleResponse((String)o);
            }

            protected void handleResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        // Clearing first keeps a repeated load from duplicating rows; an empty
                        // data array leaves the list empty and does not touch infoView.
                        historyBeans.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PosHistroryBean bean = new Gson().fromJson(jsonArray.get(i).toString(),PosHistroryBean.class);
                            historyBeans.add(bean);
                        }

                        // The adapter is made once, on the first successful reply, and is only
                        // notified after that.
                        if (historyAdapter == null) {
                            historyAdapter = new PosHistoryAdapter(historyBeans,getApplicationContext());
                            ApplyPosHistroryActivoty.this.historyList.setAdapter(historyAdapter);
                        }else{
                            historyAdapter.notifyDataSetChanged();
                        }
                    }else{
                        // For any ec other than 200, the server's em text fills infoView and is
                        // toasted.
                        infoView.setText(em);
                        ToastUtils.showToast(getApplicationContext(),em);
                    }
                } catch (JSONException e) {
                    // A missing ec, em or data key, or malformed JSON, shows a fixed error message
                    // in both places.
                    e.printStackTrace();
                    infoView.setText("数据异常");
                    ToastUtils.showToast(getApplicationContext(),"数据异常");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Network failures go to the base callback; infoView is not updated.
                super.onFailure(errorCode, msg);

            }


        });

    }

    public void loadHistoryByType() {
        // Same parsing and display as loadHistory, but against changePosHistoryUrl; used when the
        // code extra is 1.
        HttpRequest.get(ApplyPosHistroryActivoty.this, AppConstants.changePosHistoryUrl + session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {

                handleResponse((String)o);
            }

            protected void handleResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        historyBeans.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PosHistroryBean bean = new Gson().fromJson(jsonArray.get(i).toString(),PosHistroryBean.class);
                            historyBeans.add(bean);
                        }

                        if (historyAdapter == null) {
                            historyAdapter = new PosHistoryAdapter(historyBeans,getApplicationContext());
                            ApplyPosHistroryActivoty.this.historyList.setAdapter(historyAdapter);
                        }else{
                            historyAdapter.notifyDataSetChanged();
                        }
                    }else{
                        infoView.setText(em);
                        ToastUtils.showToast(getApplicationContext(),em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    infoView.setText("数据异常");
                    ToastUtils.showToast(getApplicationContext(),"数据异常");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);

            }


        });

    }
}
