/*
 * Shows a plan's report for the current month. onCreate fills the color table, reads the plan id
 * from the intent and the session from preferences, titles the screen with the year and month, and
 * then calls loadPlanReport. Each request's callback clears the shared list on start, refills it
 * from the response's "business" array, giving every entry a color and a pie angle, and passes
 * that list to the pie chart in the list header and to the adapters of the main list and the
 * footer list. When the request ends, the main list is swapped for a placeholder if no entries
 * arrived.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.adapter.IntelligentPlanBottomAdapter;
import com.quateza.adapter.IntelligentPlanReportAdapter;
import com.quateza.bean.IntelligentPlanreport;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.views.MyListview;
import com.quateza.views.MyPieGraphView;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:计划书报告Activity
 */

public class IntelligentPlanReportActivity extends BaseWhiteActivity implements View.OnClickListener{
    private ProgressLinearLayout mPb_progress;
    private MyPieGraphView lv_graph;
    private ListView lv_planreportlist;
    private MyListview lv_planreportfooterlist;
    private LinearLayout ll_zhanwei;
    private TextView tv_topText;
    private ImageView mIv_topBack;
    private TextView tv_tishi;
    /**
     * Running counter for picking each entry's color; it is only ever incremented, so a second
     * load continues the color cycle where the previous one stopped.
     */
    private int index = 0;
    /**
     * Filled in onCreate from re_1 to re_10 and read cyclically through index modulo 10.
     */
    private int[] colors =new int[10]; //设置颜色值
    private String session="";   //会话
    private String planId="";             /*计划书Id*/
    /**
     * Shared by the pie chart and both adapters: onStart empties it and handleResponse refills it,
     * so all three views show the same entries.
     */
    private List<IntelligentPlanreport> list = new ArrayList<>();
    /**
     * Created on the first successful load and reused afterwards; later loads only notify it,
     * because it already holds list.
     */
    private IntelligentPlanReportAdapter adapter = null;
    private IntelligentPlanBottomAdapter footeradapter=null;

    /*初始化*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligentplanreport);
        // The colors must be filled before loadPlanReport runs, because handleResponse reads them
        // for every entry.
        colors[0] = getResources().getColor(R.color.re_1);
        colors[1] = getResources().getColor(R.color.re_2);
        colors[2] = getResources().getColor(R.color.re_3);
        colors[3] = getResources().getColor(R.color.re_4);
        colors[4] = getResources().getColor(R.color.re_5);
        colors[5] = getResources().getColor(R.color.re_6);
        colors[6] = getResources().getColor(R.color.re_7);
        colors[7] = getResources().getColor(R.color.re_8);
        colors[8] = getResources().getColor(R.color.re_9);
        colors[9] = getResources().getColor(R.color.re_10);
        /*接收数据*/
        Intent intent =getIntent();
        planId=intent.getStringExtra("id");
        session=PrefUtils.getString(this,"session");
        // Views are bound before the request starts, since every callback step touches them.
        initViews();
        /*当前月份显示*/
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January gives 0 and moth becomes 1; year and moth are
        // both shown in the title and sent to the server.
        int moth = cal.get(Calendar.MONTH) + 1;
        tv_topText.setText(year + "年" + moth + "月");
        /*数据加载*/
        loadPlanReport(year,moth);

    }

    private void initViews() {
        mPb_progress=(ProgressLinearLayout)findViewById(R.id.ll_progress);
        mIv_topBack = (ImageView) findViewById(R.id.top_back);
        tv_topText = (TextView)findViewById(R.id.top_title);
        /*一些小控件*/
        ll_zhanwei = (LinearLayout)findViewById(R.id.ll_zhanwei);
        tv_tishi = (TextView)findViewById(R.id.tv_tishi);

        mIv_topBack.setOnClickListener(this);
        //通过LayoutInflater创建View (可以把复杂的View拆分到其他Xml里面)
        /*ListView*/
        lv_planreportlist = (ListView)findViewById(R.id.lv_planreportlist);
        /*获取HeadView*/
        View hvHeaderView = LayoutInflater.from(IntelligentPlanReportActivity.this).inflate(R.layout.layout_planreport_header, null);
        /*获取FootView*/
        View hvFootView = LayoutInflater.from(IntelligentPlanReportActivity.this).inflate(R.layout.layout_planreport_footer, null);
        // The footer list is looked up inside the inflated footer view, because it is not part of
        // the activity layout.
        lv_planreportfooterlist = (MyListview)hvFootView.findViewById(R.id.lv_planreportfooter_list);
        //饼图
        lv_graph = (MyPieGraphView)hvHeaderView.findViewById(R.id.pie2);
        lv_graph.setRingWidthFactor(0.4f);
        /*给listview添加头尾*/
        lv_planreportlist.addHeaderView(hvHeaderView);
        lv_planreportlist.addFooterView(hvFootView);
        /*点击事件*/
        tv_topText.setOnClickListener(this);
        lv_planreportlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }
        });
        lv_planreportfooterlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }
        });
    }


    /*点击事件*/
    @Override
    public void onClick(View v) {
        // Only the back arrow has a case; clicks on the title also arrive here but match nothing.
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;
        }
    }

    /*计划书报告请求*/
    public void loadPlanReport(final int year, final int moth){
        /*参数接口*/
        String url= AppConstants.PLAN_REPORT_URL+session+"&id="+planId+"&year="+year+"&month="+moth;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }
            protected void handleResponse(String str) {
                try {
                    JSONObject mJsonObject = new JSONObject(str);
                    // A missing "ec" or "em" key makes these getters throw, which the catch below
                    // absorbs, leaving list empty.
                    int code = mJsonObject.getInt("ec");
                    String msg = mJsonObject.getString("em");
                    if (code == 200) {
                        JSONObject data = mJsonObject.getJSONObject("data");
                        JSONArray array = data.getJSONArray("business");
                        //遍历array
                        for (int i = 0; i < array.length(); i++) {
                            Gson gson = new Gson();
                            IntelligentPlanreport report = gson.fromJson(array.get(i).toString(), IntelligentPlanreport.class);
                            //设置颜色
                            report.setColor(colors[index++ % colors.length]);
                            // The share is treated as a fraction of the whole pie, so 0.25 becomes
                            // a 90-degree slice.
                            report.setAngles(report.getMoneyPer()* 360.0f);
                            list.add(report);
                        }
                        String CountMoney = data.getString("totalMoney");

                        /**
                         * setLists加载数据
                         */
                        lv_graph.setTotalMoney(CountMoney); //设置总钱数
                        lv_graph.setLists(list);
                        /*adapter  listview滚动 控件 上部*/
                        if(adapter==null){
                            adapter = new IntelligentPlanReportAdapter(getApplicationContext(),list);
                            lv_planreportlist.setAdapter((adapter));
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                        if(footeradapter==null){
                            footeradapter =new IntelligentPlanBottomAdapter(getApplicationContext(),list);
                            lv_planreportfooterlist.setAdapter((footeradapter));
                        }else {
                            footeradapter.notifyDataSetChanged();
                        }
                    } else {
                        // On any code other than 200 nothing is added to list, so onFinish shows
                        // the placeholder holding this message.
                        tv_tishi.setText(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
            public void onStart() {
                super.onStart();
                mPb_progress.showProgress();
                // Clearing here, before the response arrives, stops a reload from appending to the
                // previous entries.
                list.clear();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mPb_progress.hideProgress();
                //如果  list  没有数据
                if(list.size()==0){
                    lv_planreportlist.setVisibility(View.GONE);
                    ll_zhanwei.setVisibility(View.VISIBLE);
                }else{
                    lv_planreportlist.setVisibility(View.VISIBLE);
                    ll_zhanwei.setVisibility(View.GONE);

                }
            }

        });
    }
}
