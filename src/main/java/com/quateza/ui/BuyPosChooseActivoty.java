/*
 * Lists the ways to buy a device, fetched from the server together with a heading and lines of
 * notes. Tapping the entry whose id is 2 opens BuyPosActivoty titled with that entry's name and
 * waits for its result; RESULT_OK is passed on to this screen's caller and this screen closes, so
 * a completed payment unwinds both screens. The top-right text opens the purchase history, titled
 * with its own label.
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

import com.google.gson.Gson;
import com.quateza.adapter.BuyPosAdapter;
import com.quateza.bean.BuyPosBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.views.MyListview;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyPosChooseActivoty extends BaseWhiteActivity implements View.OnClickListener {
    /**
     * Request code for BuyPosActivoty, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_BUY = 115;
    private ImageView backButton;
    private TextView titleText, rightText, buyMsgText, contentTitleText;
    private String session;
    private MyListview typeListView;
    private BuyPosAdapter typeAdapter = null;
    /**
     * Shared with the adapter and cleared and refilled on each successful load.
     */
    private List<BuyPosBean> buyPosList = new ArrayList<>();
    private ProgressLinearLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyposchoose);

        session = PrefUtils.getString(BuyPosChooseActivoty.this, "session");

        initViews();

        loadBuyTypes();
    }

    private void initViews() {
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);

        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        rightText = (TextView) findViewById(R.id.top_right);
        typeListView = (MyListview) findViewById(R.id.lv_buyType);
        buyMsgText = (TextView) findViewById(R.id.tv_buymsg);
        contentTitleText = (TextView) findViewById(R.id.tv_title);

        titleText.setText(getIntent().getStringExtra("title"));
        rightText.setText("购买记录");

        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);

        // Only id 2 leads anywhere; taps on other entries do nothing.
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BuyPosBean buyPosBean = buyPosList.get(position);

                if (buyPosBean.getId() == 2) {
                    Intent buyIntent = new Intent(getApplicationContext(), BuyPosActivoty.class);
                    buyIntent.putExtra("title", buyPosBean.getName());

                    startActivityForResult(buyIntent, REQUEST_CODE_BUY);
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
            case R.id.top_right:
                Intent intent = new Intent(getApplicationContext(), BuyPosHistroryActivoty.class);
                // The history screen gets this label as its title.
                intent.putExtra("title", rightText.getText().toString());

                startActivity(intent);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_BUY:
                if (resultCode == RESULT_OK) {
                    // Chains the success result of BuyPosActivoty up to this screen's caller.
                    setResult(RESULT_OK);
                    finish();
                }

                break;
        }
    }

    /**
     * On ec 200 rebuilds the list from data.method, then renders data.content as a heading plus
     * note lines. Any other ec, a network failure or a JSON error leaves the screen unchanged,
     * with JSON errors only logged.
     */
    public void loadBuyTypes() {
        HttpRequest.get(this, AppConstants.deviceChooseBuyWayUrl + session, new BaseHttpRequestCallback() {
            @Override
            public void onFailure(int i, String s) {
                super.onFailure(i, s);
            }

            @Override
            protected void onSuccess(Object o) {
                String response = (String) o;

                handleResponse(response);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ec = jsonObject.getInt("ec");

                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray methodArray = data.getJSONArray("method");

                        // Clearing first keeps a repeat load from duplicating entries.
                        buyPosList.clear();
                        for (int i = 0; i < methodArray.length(); i++) {
                            Gson gson = new Gson();
                            BuyPosBean buyPosBean = gson.fromJson(methodArray.get(i).toString(), BuyPosBean.class);

                            buyPosList.add(buyPosBean);
                        }

                        if (typeAdapter == null) {
                            typeAdapter = new BuyPosAdapter(buyPosList, BuyPosChooseActivoty.this);
                            typeListView.setAdapter(typeAdapter);
                        } else {
                            typeAdapter.notifyDataSetChanged();
                        }

                        // The list is already updated before content is read, so a missing content
                        // key still leaves the entries shown.
                        JSONObject contentObject = data.getJSONObject("content");
                        String title = contentObject.getString("title");
                        JSONArray msgArray = contentObject.getJSONArray("msg");
                        StringBuilder msgBuffer = new StringBuilder();

                        for (int i = 0; i < msgArray.length(); i++) {
                            // Each line gets a trailing newline, e.g. ["a","b"] gives "a\nb\n".
                            msgBuffer.append(msgArray.getString(i) + "\n");
                        }

                        contentTitleText.setText(title);
                        buyMsgText.setText(msgBuffer);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
