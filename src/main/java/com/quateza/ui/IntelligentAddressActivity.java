/*
 * A two-column province and city picker that returns the chosen pair to the caller. On start it
 * fetches the level-1 list (provinces) while a progress view is shown. Tapping a province marks it
 * as the only checked row, clears the city column and fetches level-2 entries for that province's
 * code. Tapping a city marks it checked, puts both beans into the result Intent under
 * "provinceBean" and "cityBean", returns RESULT_OK and closes. Both columns' adapters work on the
 * same lists that the request callbacks fill.
 */
package com.quateza.ui;

import android.app.Activity;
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
import com.quateza.adapter.AddressListAdapter;
import com.quateza.bean.AddressBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentAddressActivity extends BaseWhiteActivity implements View.OnClickListener {

    private ImageView backView;
    private TextView titleView;
    private ProgressLinearLayout progressLayout;
    private ListView provinceList;
    private ListView cityList;

    private AddressListAdapter provinceAdapter;
    private AddressListAdapter cityAdapter;

    private List<AddressBean> provinceData = new ArrayList<>();
    private List<AddressBean> cityData = new ArrayList<>();
    private String session;
    /**
     * Set by the province tap; the city request compares its own code against this to decide
     * whether its reply is still wanted.
     */
    private AddressBean selectedProvince = null;
    private AddressBean selectedCity = null;
    /**
     * Set to the level of the last list applied: 1 after provinces load, 2 after cities load.
     */
    private int currentLevel = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligentaddress);
        session = PrefUtils.getString(this, "session");
        initViews();
        // Empty code for level 1, since the province list depends on no parent.
        loadAreasWithProgress(currentLevel, "");

    }

    private void initViews() {
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        backView = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        backView.setOnClickListener(this);

        titleView.setText("选择地址");
        provinceList = (ListView) findViewById(R.id.lv_province);
        cityList = (ListView) findViewById(R.id.lv_city);

        provinceAdapter = new AddressListAdapter(provinceData, IntelligentAddressActivity.this);
        cityAdapter = new AddressListAdapter(cityData, IntelligentAddressActivity.this);
        provinceList.setAdapter(provinceAdapter);
        cityList.setAdapter(cityAdapter);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exactly one province row ends up with its check flag set, so the adapter can
                // highlight the current choice.
                for(int i=0;i<provinceData.size();i++){
                    AddressBean b = provinceData.get(i);
                    if(i == position){
                        selectedProvince = b;
                        b.setCheck(true);
                    }else{
                        b.setCheck(false);
                    }
                }
                // Clearing here empties the city column while the new cities load. loadAreas replaces
                // the rows and ignores a reply for a province that is no longer selected.
                cityData.clear();
                provinceAdapter.notifyDataSetChanged();
                cityAdapter.notifyDataSetChanged();

                // Uses the variant without a progress view; the emptied city column is the only
                // sign that a load is under way.
                loadAreas(2, selectedProvince.getSa_code());

            }
        });

        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same single-check rule as the province list, though the screen closes
                // right after the tap.
                for(int i=0;i<cityData.size();i++){
                    AddressBean b = cityData.get(i);
                    if(i == position){
                        b.setCheck(true);
                        selectedCity = b;
                    }else{
                        b.setCheck(false);
                    }
                }
                cityAdapter.notifyDataSetChanged();

                // Both beans go back together; selectedProvince is set by then, because city rows
                // come only from a request made after a province tap.
                Intent intent = new Intent();
                intent.putExtra("provinceBean", selectedProvince);
                intent.putExtra("cityBean", selectedCity);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                this.finish();
                break;
        }
    }

    /**
     * Appends the rows of one level to that level's list and hands the list to its adapter; city rows
     * replace the list, and only while their province is still the selected one. Levels
     * other than 1 and 2 are parsed but kept nowhere. ec 400 shows the server message "em"; other
     * codes and parse errors do nothing.
     */
    public void loadAreas(final int level, final String code){
        HttpRequest.get(this, AppConstants.addressListUrl+session+"&level="+level+"&code="+code, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResult((String)t);
            }

            @Override
            public void onFailure(int errorCode, String msg) {

                super.onFailure(errorCode, msg);
            }

            protected void handleResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.getInt("ec");
                    if(ret == 200){
                        if(level == 2){
                            // Example: tap province A, then B before A's reply arrives. The reply
                            // for A carries code A, which no longer matches B's code, so it is
                            // dropped and B's cities are not mixed with A's.
                            if(selectedProvince == null || !code.equals(String.valueOf(selectedProvince.getSa_code()))){
                                return;
                            }
                            // Clearing again here means that only the accepted reply's rows end up
                            // in the column.
                            cityData.clear();
                        }
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            AddressBean b = new Gson().fromJson(dataArray.get(i).toString(), AddressBean.class);
                            if(level == 1){
                                provinceData.add(b);
                            }else if(level == 2){
                                cityData.add(b);
                            }
                        }

                        // Hands the same list back to its adapter so the column redraws with the
                        // new rows.
                        if(level == 1) {
                            currentLevel = 1;
                            provinceAdapter.setAddresses(provinceData);
                        }else if(level == 2){
                            currentLevel = 2;
                            cityAdapter.setAddresses(cityData);
                        }
                    }else if(ret == 400){
                        ToastUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        });
    }

    public void loadAreasWithProgress(final int level, String code){
        // Same request and parsing as loadAreas, but the rows are appended without clearing and
        // without the selected-province check. It is called only with level 1 from onCreate, where
        // the province list starts empty.
        HttpRequest.get(this, AppConstants.addressListUrl+session+"&level="+level+"&code="+code, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResult((String)t);
            }

            protected void handleResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.getInt("ec");
                    if(ret == 200){
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            AddressBean b = new Gson().fromJson(dataArray.get(i).toString(), AddressBean.class);
                            if(level == 1){
                                // Rows are appended, so calling this twice for the same level
                                // would list every entry twice.
                                provinceData.add(b);
                            }else if(level == 2){
                                cityData.add(b);
                            }
                        }

                        if(level == 1) {
                            currentLevel = 1;
                            provinceAdapter.setAddresses(provinceData);
                        }else if(level == 2){
                            currentLevel = 2;
                            cityAdapter.setAddresses(cityData);
                        }
                    }else if(ret == 400){
                        ToastUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onStart() {
                super.onStart();
                // The progress view covers the request's whole life: shown here and hidden in
                // onFinish, whether the request succeeds or fails.
                progressLayout.showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.hideProgress();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

}
