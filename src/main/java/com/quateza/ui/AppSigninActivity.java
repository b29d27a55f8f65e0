/*
 * Shows a daily check-in page: it fetches the check-in activity from the server, fills the title,
 * banner, prize, task list and rule sections, and lets the user complete two tasks and claim the
 * day's reward. Every request appends the session string read in onCreate to a URL from
 * AppConstants. Each request's onStart greys and disables the tapped control, and its failure
 * paths make the control red and clickable again. Results appear in centred full-screen popups,
 * and a shared Handler re-enables controls a second after a rejected request and keeps the step
 * guide overlay scrolled in line with the page. The task list, the streak count and the guide flag
 * are fields shared by the network callbacks, the popups and the overlay.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.SignStepAdapter;
import com.quateza.bean.SignStepBean;
import com.quateza.listener.OnImageItemClickListener;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.CustomPopWindow;
import com.quateza.views.MyListview;
import com.quateza.views.ProgressLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back image, the right-hand title text and the
 * claim button; task rows report taps through the adapter's item listener instead.
 */
public class AppSigninActivity extends BaseWhiteActivity implements View.OnClickListener{

    private TextView titleText;
    private TextView rightText;
    private ImageView backImage;
    private ProgressLinearLayout loadingLayout;
    private ScrollView scrollView;
    /**
     * Parent that the step guide overlay is added to and removed from, so the overlay sits on top
     * of the whole page.
     */
    private RelativeLayout rootLayout;
    //签到提示文字
    private TextView signText;
    //奖励标题文字
    private TextView prizeTitleText;
    //签到任务标题文字
    private TextView taskTitleText;
    //签到规则标题文字
    private TextView ruleTitleText;
    //横幅图片，加载接口返回的图片
    private ImageView bannerImage;
    //签到任务列表
    private MyListview taskListView;
    /**
     * Created in initViews over signSteps, so the adapter and the activity share one list;
     * clearing and refilling signSteps in loadSignData changes the rows the adapter is built on.
     */
    private SignStepAdapter adapter;
    //领取奖励按钮
    private Button getGiftButton;
    // 奖励图片
    private ImageView prizeImage;
    // 规则图片
    private ImageView ruleImage;

    /**
     * Task steps in server order: index 0 is the first task and index 1 the second. This matches
     * the item positions handled in initViews, signStepTwo, showSignFail and showStepGuide, so
     * those paths need one or two entries already loaded.
     */
    private List<SignStepBean> signSteps = new ArrayList<SignStepBean>();

    /**
     * Read once in onCreate and appended to the end of every request URL; a later change in
     * preferences is not seen until the activity is created again.
     */
    private String session;
    //接口返回的连续打卡天数
    private int continuePunchTimes = 0;

    //用于覆盖
    private View popView = null;
    /**
     * Scroll view inside the overlay layout; it is looked up on each showStepGuide call and
     * scrolled to match scrollView there and in the handler's case 102, so it stays null until the
     * guide has been shown once.
     */
    private ScrollView popScrollView = null;

    // 标示引导层是否显示
    private int stepGuideShowing = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appsignin);
        // Must be read before loadSignData runs, because every request URL ends with this value.
        session = PrefUtils.getString(AppSigninActivity.this,"session");
        // initViews has to come before loadSignData, since the response handler writes into the
        // views and the adapter that initViews sets up.
        initViews();
        loadSignData();
    }

    private void initViews(){
        loadingLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        scrollView = (ScrollView) findViewById(R.id.sv_scrollview);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_main);
        backImage = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        rightText = (TextView) findViewById(R.id.top_right);
        // The caller's "title" extra only fills the bar until data arrive; a successful load
        // overwrites it with the server's title.
        String title = getIntent().getStringExtra("title");
        if(TextUtils.isEmpty(title)){
            titleText.setText("天天领好礼");
        }else{
            titleText.setText(title);
        }
        rightText.setText("我的奖励");
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        rightText.setTextColor(getResources().getColor(R.color.fra_textcolor));

        signText = (TextView) findViewById(R.id.tv_sign);
        prizeTitleText = (TextView) findViewById(R.id.tv_prizeTitle);
        taskTitleText = (TextView) findViewById(R.id.tv_taskTitle);
        ruleTitleText = (TextView) findViewById(R.id.tv_ruleTitle);
        bannerImage = (ImageView) findViewById(R.id.img_banner);
        taskListView = (MyListview) findViewById(R.id.lv_task);
        getGiftButton = (Button) findViewById(R.id.btn_getgift);
        prizeImage = (ImageView) findViewById(R.id.img_prise);
        ruleImage = (ImageView) findViewById(R.id.img_rule);

        backImage.setOnClickListener(this);
        rightText.setOnClickListener(this);
        getGiftButton.setOnClickListener(this);

        adapter = new SignStepAdapter(signSteps,this);
        taskListView.setAdapter(adapter);

        // Only positions 0 and 1 start a request, so taps on any later row do nothing. The view
        // passed along is the tapped control, which each step method greys out while its request
        // runs.
        adapter.setItemClickListener(new OnImageItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if(position == 0) {
                    //完成第一步
                    signStepOne(v);
                }else if(position == 1){
                    //完成第二步
                    signStepTwo(v);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes the three registered controls; the right-hand text opens the reward record list
        // with type 3 and its own title.
        switch(v.getId()){
            case R.id.top_back :
                AppSigninActivity.this.finish();
                break;
            case R.id.top_right :
                Intent intent = new Intent(getApplicationContext(),CouponListsActivity.class);
                intent.putExtra("type",3);
                intent.putExtra("title","领取记录");
                startActivity(intent);
                break;
            case R.id.btn_getgift:
                receivePrize();
                break;
        }
    }

    // 分享页返回成功后刷新签到数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 122 is the request code signStepTwo passes to startActivityForResult, so only a
        // successful return from that share page reloads the data and the task states.
        if(requestCode == 122 && resultCode == RESULT_OK){
            loadSignData();
        }
    }

    //获取签到活动数据接口
    public void loadSignData(){

        // onStart shows the progress layout and onFinish hides it, so the spinner covers the whole
        // request whatever its outcome.
        HttpRequest.get(AppSigninActivity.this, AppConstants.punchInfoUrl+session,new BaseHttpRequestCallback(){
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String response) {
                try{
                    // Any missing key or wrong type throws JSONException, which is only logged.
                    JSONObject jsonObject = new JSONObject(response);
                    int ec = jsonObject.getInt("ec");
                    // Only ec 200 updates the page; any other code leaves the views as they were
                    // and shows no message.
                    if(200 == ec){
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String title = dataObject.getString("title");
                        String bannerImg = dataObject.getString("bannerImg");
                        JSONObject prizeObject = dataObject.getJSONObject("prize");
                        String prize_title = prizeObject.getString("title");
                        // Kept in the field so receivePrize can rebuild the streak sentence after
                        // a claim without reloading.
                        continuePunchTimes = prizeObject.getInt("continuePunchTimes");
                        //今日奖励状态  1: 尚未领取  其他: 已领取
                        int receivePrizeStatus = prizeObject.getInt("receivePrizeStatus");
                        String prizreImg = prizeObject.getString("prizeImg");
                        JSONObject taskObject = dataObject.getJSONObject("task");
                        String task_title = taskObject.getString("title");
                        JSONArray jsonArray = taskObject.getJSONArray("task");
                        // Cleared before refilling so a reload after the share page replaces the
                        // steps instead of appending a second copy.
                        signSteps.clear();

                        for(int i=0;i<jsonArray.length();i++) {
                            // Each task object is mapped onto SignStepBean by Gson through
                            // matching field names.
                            SignStepBean stepBean = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), SignStepBean.class);
                            signSteps.add(stepBean);
                        }
                        JSONObject ruleObject = dataObject.getJSONObject("rule");
                        String rule_title = ruleObject.getString("title");
                        String ruleImg = ruleObject.getString("ruleImg");
                        String str_Sign = null;
                        // Status 1 leaves the claim button red and clickable, and any other value
                        // greys and disables it. For example, continuePunchTimes 5 with status 1
                        // gives "已连续打卡", then a red, larger 5, then "天，今日奖励尚未领取".
                        if(receivePrizeStatus==1){
                            str_Sign = "已连续打卡"+"<font color='#ff0000'><big>"+continuePunchTimes+"</big></font>"+"天，今日奖励尚未领取";
                            getGiftButton.setClickable(true);
                            getGiftButton.setText("领取奖励");
                            getGiftButton.setBackgroundResource(R.drawable.rect_shape_red);
                        }else{
                            str_Sign = "已连续打卡"+"<font color='#ff0000'><big>"+continuePunchTimes+"</big></font>"+"天，今日奖励已领取";
                            getGiftButton.setClickable(false);
                            getGiftButton.setText("奖励已领取");
                            getGiftButton.setBackgroundResource(R.drawable.rect_shape_gray);
                        }

                        titleText.setText(title);
                        // Html.fromHtml turns the font and big tags into text spans, so only the
                        // day count is styled.
                        signText.setText(Html.fromHtml(str_Sign));
                        prizeTitleText.setText(prize_title);
                        taskTitleText.setText(task_title);
                        ruleTitleText.setText(rule_title);
                        ImageLoader.getInstance().displayImage(bannerImg,bannerImage);
                        ImageLoader.getInstance().displayImage(prizreImg,prizeImage);
                        ImageLoader.getInstance().displayImage(ruleImg,ruleImage);
                        // initViews has already set the adapter, so this normally takes the
                        // setData branch, handing over the same list it already holds.
                        if(adapter == null){
                            adapter = new SignStepAdapter(signSteps,AppSigninActivity.this);
                            taskListView.setAdapter(adapter);
                        }else{
                            adapter.setData(signSteps);
                        }

                    }
                }catch (JSONException e){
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
                loadingLayout.showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingLayout.hideProgress();
            }
        });
    }

    //第一阶段完成任务
    public void signStepOne(final View view){

        // onStart greys and disables the tapped row control so repeat taps cannot start a second
        // request while this one runs.
        HttpRequest.get(AppSigninActivity.this, AppConstants.doPlanTaskUrl+session,new BaseHttpRequestCallback(){
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            @Override
            public void onStart() {
                super.onStart();
                view.setClickable(false);
                view.setBackgroundResource(R.drawable.rect_shape_gray);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ec = jsonObject.getInt("ec");
                    // Whatever ec is, em goes to the first-step popup, whose confirm button opens
                    // IntelligentCardActivity.
                    String em = jsonObject.getString("em");
                    showFirstTipPopup(em);
                    // Re-enables the control one second later through handler case 101, which
                    // reads the view back from message.obj.
                    Message message = new Message();
                    message.obj = view;
                    message.what = 101;
                    handler.sendMessageDelayed(message,1000);
                }catch(JSONException e){
                    e.printStackTrace();
                    // On a parse error, as on a network failure, the control is restored at once
                    // instead of after the delay.
                    view.setClickable(true);
                    view.setBackgroundResource(R.drawable.rect_shape_red);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                view.setClickable(true);
                view.setBackgroundResource(R.drawable.rect_shape_red);
            }

        });
    }

    //第二阶段完成任务（打开分享页）
    public void signStepTwo(final View view){
        HttpRequest.get(AppSigninActivity.this, AppConstants.sharePosterUrl+session,new BaseHttpRequestCallback(){
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            @Override
            public void onStart() {
                super.onStart();
                view.setClickable(false);
                view.setBackgroundResource(R.drawable.rect_shape_gray);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // On 200 the poster data go as a JSON string to ShareSignActivity along with
                    // the second step's title. The activity is started with request code 122 so
                    // onActivityResult reloads on success. The control is restored right away
                    // because the user is leaving the page.
                    if(200==ec){
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        Intent intent = new Intent(getApplicationContext(),ShareSignActivity.class);
                        intent.putExtra("data",dataObject.toString());
                        intent.putExtra("title",signSteps.get(1).getTitle());
                        startActivityForResult(intent,122);
                        view.setClickable(true);
                        view.setBackgroundResource(R.drawable.rect_shape_red);
                    }else{
                        // Otherwise em is shown in a plain tip popup and the control is restored a
                        // second later through case 101.
                        showTipPopup(em);
                        Message message = new Message();
                        message.obj = view;
                        message.what = 101;
                        handler.sendMessageDelayed(message,1000);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    view.setClickable(true);
                    view.setBackgroundResource(R.drawable.rect_shape_red);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                view.setClickable(true);
                view.setBackgroundResource(R.drawable.rect_shape_red);
            }
        });
    }

    //领取签到后的奖励
    public void receivePrize(){
        HttpRequest.get(AppSigninActivity.this, AppConstants.receiveAwardUrl+session,new BaseHttpRequestCallback(){
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String response) {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // On success the reward popup opens and the streak sentence and button switch
                    // to the claimed state locally. The text uses continuePunchTimes from the last
                    // load, without asking the server again.
                    if(200==ec){
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        showSignResult(dataObject);
                        // 领取成功则动画显示，刷新签到成功状态
                        String str_Sign = "已连续打卡"+"<font color='#ff0000'><big>"+continuePunchTimes+"</big></font>"+"天，今日奖励已领取";
                        signText.setText(Html.fromHtml(str_Sign));
                        getGiftButton.setClickable(false);
                        getGiftButton.setText("奖励已领取");
                        getGiftButton.setBackgroundResource(R.drawable.rect_shape_gray);
                    }else{
                        // On a refusal the failure popup may lead into the step guide, and message
                        // 100 re-enables the claim button after one second.
                        showSignFail(em);
                        handler.sendEmptyMessageDelayed(100,1000);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    getGiftButton.setClickable(true);
                    getGiftButton.setBackgroundResource(R.drawable.rect_shape_red);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                getGiftButton.setClickable(true);
                getGiftButton.setBackgroundResource(R.drawable.rect_shape_red);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Disabled while the claim is in flight; every path that does not end in a
                // successful claim turns it back on.
                getGiftButton.setClickable(false);
                getGiftButton.setBackgroundResource(R.drawable.rect_shape_gray);
            }
        });
    }


    public void showSignResult(JSONObject object){
        // The popup fills the screen with the background dimmed to 0.6, and it is shown before its
        // texts are filled in. If the JSON lacks a key, the popup stays up with the layout's
        // default texts.
        View signView = LayoutInflater.from(this).inflate(R.layout.pop_signresult, null);
        final CustomPopWindow signPopWindow = new CustomPopWindow.PopupWindowBuilder(AppSigninActivity.this)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)//设置弹出窗口的宽高
                .setView(signView)
                .setAnimationStyle(R.style.AnimMiddle) //设置动画
                .setFocusable(true) //设置焦点是否获取
                .setBgDarkAlpha(0.6f) //设置需要添加的弹出窗口背景色明度，取值范围0f-1.0f
                .create()
                .showAtLocation(signView,Gravity.CENTER, 0, 0);//显示PopupWindow，重心居中
        // These lookups work after showing because the popup displays this same signView object,
        // so setting text updates the visible popup.
        TextView titleText = (TextView) signView.findViewById(R.id.tv_title);
        TextView moneyText = (TextView) signView.findViewById(R.id.tv_signMoney);
        TextView pointText = (TextView) signView.findViewById(R.id.tv_signPoint);
        Button okButton = (Button) signView.findViewById(R.id.btn_confirm);

        try {
            String title = object.getString("title");
            String couponAmount = object.getString("couponAmount");
            String scoresAmount = object.getString("scoresAmount");
            titleText.setText(title);
            // Amounts are shown as strings with a leading plus; a couponAmount of "5" displays as
            // "+5".
            moneyText.setText("+"+couponAmount);
            pointText.setText("+"+scoresAmount);
        }catch (JSONException e){
            e.printStackTrace();
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signPopWindow.dismiss();
            }
        });
    }

    public void showSignFail(String em){
        View signView = LayoutInflater.from(this).inflate(R.layout.pop_signresultfail, null);
        final CustomPopWindow signPopWindow = new CustomPopWindow.PopupWindowBuilder(AppSigninActivity.this)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)//设置弹出窗口的宽高
                .setView(signView)
                .setAnimationStyle(R.style.AnimMiddle) //设置动画
                .setFocusable(true) //设置焦点是否获取
                .setBgDarkAlpha(0.6f) //设置需要添加的弹出窗口背景色明度，取值范围0f-1.0f
                .create()
                .showAtLocation(signView,Gravity.CENTER, 0, 0);//显示PopupWindow，重心居中
        TextView contenText = (TextView) signView.findViewById(R.id.tv_em);
        // A null or empty em keeps the layout's own default message.
        if(!TextUtils.isEmpty(em)){
            contenText.setText(em);
        }
        Button okButton = (Button) signView.findViewById(R.id.btn_confirm);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //第一步状态为未完成，引导去完成第一步
                if(signSteps.get(0).getStatus() == 1){
                    // Once "2" is stored under a step's key, later refusals for that step skip the
                    // guide, so each step's guide is offered once per stored preferences.
                    if(!PrefUtils.getValue(getApplicationContext(),"step1").equals("2")){
                        PrefUtils.putValue(getApplicationContext(),"step1","2");
                        // The flag stops popView from being added to rootLayout a second time;
                        // Android refuses to add a view that already has a parent.
                        if(stepGuideShowing == 0) {
                            showStepGuide();
                        }
                    }

                //第二步步状态为未完成，引导去完成第二步，第一步已完成了
                }else{
                    if(!PrefUtils.getValue(getApplicationContext(),"step2").equals("2")){
                        PrefUtils.putValue(getApplicationContext(),"step2","2");
                        if(stepGuideShowing == 0) {
                            showStepGuide();
                        }
                    }
                }
                signPopWindow.dismiss();
            }
        });
    }

    /**
     * 第一阶段签到提示
     * @param em 提示内容
     */
    public void showFirstTipPopup(String em){
        // Unlike showTipPopup this layout has two buttons: cancel only closes the popup, while
        // confirm closes it and opens IntelligentCardActivity.
        View signView = LayoutInflater.from(this).inflate(R.layout.pop_signtishione, null);
        final CustomPopWindow signPopWindow = new CustomPopWindow.PopupWindowBuilder(AppSigninActivity.this)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)//设置弹出窗口的宽高
                .setView(signView)
                .setAnimationStyle(R.style.AnimMiddle) //设置动画
                .setFocusable(true) //设置焦点是否获取
                .setBgDarkAlpha(0.6f) //设置需要添加的弹出窗口背景色明度，取值范围0f-1.0f
                .create()
                .showAtLocation(signView,Gravity.CENTER, 0, 0);//显示PopupWindow，重心居中
        TextView contenText = (TextView) signView.findViewById(R.id.tv_tishi);
        if(!TextUtils.isEmpty(em)){

            contenText.setText(em);
        }
        Button okButton = (Button) signView.findViewById(R.id.btn_confirm);
        Button cancleButton = (Button) signView.findViewById(R.id.btn_cancle);
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signPopWindow.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signPopWindow.dismiss();
                Intent intent = new Intent(getApplicationContext(), IntelligentCardActivity.class);
                startActivity(intent);
            }
        });
    }
    //显示错误提示框
    public void showTipPopup(String em){
        // Same full-screen dimmed popup as the others, with a single confirm button that only
        // closes it.
        View signView = LayoutInflater.from(this).inflate(R.layout.pop_signtishi, null);
        final CustomPopWindow signPopWindow = new CustomPopWindow.PopupWindowBuilder(AppSigninActivity.this)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)//设置弹出窗口的宽高
                .setView(signView)
                .setAnimationStyle(R.style.AnimMiddle) //设置动画
                .setFocusable(true) //设置焦点是否获取
                .setBgDarkAlpha(0.6f) //设置需要添加的弹出窗口背景色明度，取值范围0f-1.0f
                .create()
                .showAtLocation(signView,Gravity.CENTER, 0, 0);//显示PopupWindow，重心居中
        TextView contenText = (TextView) signView.findViewById(R.id.tv_tishi);
        if(!TextUtils.isEmpty(em)){
            contenText.setText(em);
        }
        Button okButton = (Button) signView.findViewById(R.id.btn_confirm);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signPopWindow.dismiss();
            }
        });
    }

    /**显示签到步骤引导弹窗
     */
    private void showStepGuide(){
        // Set first so showSignFail will not try to add the overlay again while it is up.
        stepGuideShowing = 1;
        // popView is inflated once and reused, since hideStepGuide only detaches it; its child
        // views and listeners are looked up and set again on each show.
        if(popView == null) {
            popView = View.inflate(AppSigninActivity.this, R.layout.pop_appshaw, null);
        }
        rootLayout.addView(popView);
        // 拦截触摸事件
        popView.setClickable(true);

        popScrollView = (ScrollView) popView.findViewById(R.id.sv_scrollview);
        View topView = (View) popView.findViewById(R.id.view_top);
        View bottomView = (View) popView.findViewById(R.id.view_bottom);
        TextView tipText = (TextView) popView.findViewById(R.id.tv_tishi);
        Button okButton = (Button) popView.findViewById(R.id.btn_confirm);
        // Fixed gap left above the highlighted area; it becomes part of the top spacer height
        // worked out below.
        int paddingTop = DensityUtils.dip2px(getApplicationContext(),200F);
        // Height of the page content, taken from the main scroll view's first child, so the
        // overlay spacers add up to the same height as the page.
        int scrollHeight = scrollView.getChildAt(0).getHeight();
        int realHeight;
        //第一步引导
        if(signSteps.get(0).getStatus() == 1){
            // The first-step case adds the dip2px value of 132 rather than 67 to the rule image
            // height, so the bottom spacer is taller and the highlight sits higher up the page.
            realHeight = ruleImage.getHeight()+ DensityUtils.dip2px(getApplicationContext(),132F);
            tipText.setText("点击这里，先完成第一步任务");
        //第二步引导
        }else{
            realHeight = ruleImage.getHeight()+ DensityUtils.dip2px(getApplicationContext(),67F);
            tipText.setText("点击这里，先完成第二步任务\n才可以完成打卡哦");
        }
        // Example: with scrollHeight 2000, a rule image 500 high, dip2px(132) returning 264 and
        // dip2px(200) returning 400, realHeight is 764 and topViewHeight is 2000 - 764 - 400 =
        // 836. The two spacers plus the 400 gap add up to the page height.
        int topViewHeight = scrollHeight - realHeight - paddingTop;
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
        topParams.height = topViewHeight;
        topView.setLayoutParams(topParams);
        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
        bottomParams.height = realHeight;
        bottomView.setLayoutParams(bottomParams);
        // Each touch is forwarded to the page's scroll view, and returning false lets the
        // overlay's own scroll view handle it as well, so both move together.
        popScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.onTouchEvent(event);
                return false;
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideStepGuide();
            }
        });
        // Starts the overlay at the page's current scroll offset. Message 102 repeats this after
        // 100 ms, once the newly added overlay has been laid out and can scroll that far.
        popScrollView.scrollTo(scrollView.getScrollX(),scrollView.getScrollY());
        handler.sendEmptyMessageDelayed(102,100);
    }

    /**
     * 隐藏新手引导
     */
    private void hideStepGuide(){
        // Clearing the flag lets showSignFail show the guide again later; the view is only
        // detached and kept for reuse.
        stepGuideShowing = 0;
        if(popView != null) {
            rootLayout.removeView(popView);
        }
    }

    /**
     * Created as a field during construction on the main thread, so its messages run on the UI
     * thread and may touch views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                // 100 restores the claim button after receivePrize was refused.
                case 100:
                    getGiftButton.setClickable(true);
                    getGiftButton.setBackgroundResource(R.drawable.rect_shape_red);
                    break;
                // 101 restores the task control carried in msg.obj after step one, or after step
                // two was refused.
                case 101:
                    View view = (View) msg.obj;
                    view.setClickable(true);
                    view.setBackgroundResource(R.drawable.rect_shape_red);
                    break;
                // 102 re-aligns the overlay with the page's scroll position after the overlay has
                // been laid out.
                case 102 :
                    popScrollView.scrollTo(scrollView.getScrollX(),scrollView.getScrollY());
                    break;
            }
            return false;
        }
    });
}
