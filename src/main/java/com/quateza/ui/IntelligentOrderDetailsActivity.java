/*
 * Shows one plan order and pays it through the pay SDK. onCreate reads the session, order id and
 * plan id, and loadOrderDetails fetches the order. applyOrderDetails parses the order into
 * planGroups. For status 0 or 1 it builds editable views in bindPlanViews and then loads insurance
 * data and the shop list; other statuses get a read-only header and footers. The pay button may
 * pass through a time dialog and a region dialog, then LoginAsyncTask logs in and startPayment
 * fetches the pay order and starts the SDK. Fields such as money, payAmount, shopCode and payLimit
 * carry state between these steps.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.lanlador.paysdk.NetInterface;
import com.lanlador.paysdk.PaySdkEnvionment;
import com.lanlador.paysdk.framework.EnumClass;
import com.lanlador.paysdk.framework.MerchantInfo;
import com.lanlador.paysdk.framework.PosDeviceInfo;
import com.lanlador.paysdk.framework.beans.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.adapter.PlanListAdapter;
import com.quateza.adapter.PlanEditAdapter;
import com.quateza.bean.BaoxianBean;
import com.quateza.bean.IdNameListBean;
import com.quateza.bean.PayLimit;
import com.quateza.bean.PlanListBean;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.MyListview;
import com.quateza.views.ProgressLinearLayout;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, but only the back button is registered with it. Every
 * server call goes through an okhttpfinal callback whose results land back on this activity's
 * fields and views.
 */
public class IntelligentOrderDetailsActivity extends BaseWhiteActivity implements View.OnClickListener {
    private ProgressLinearLayout progressLayout;
    private ImageView backButton;
    private TextView titleView;
    private ListView planListView;

    private String session = "";
    /**
     * Filled from the response's content array, with one inner list per group. Group 0 feeds the
     * main list and the editable header. Group 1 feeds the pay-detail footer when status is 2.
     */
    private List<List<PlanListBean>> planGroups = new ArrayList<>();
    private List<IdNameListBean> idNameList = new ArrayList<>();//商户号
    /**
     * Holds the rows of group 0 except the identity "1" row, which goes into the header instead.
     * These are the same bean objects as in group 0, so edits made through planGroups show up in
     * this list too.
     */
    private List<PlanListBean> planList = new ArrayList<>();
    /**
     * Created once in read-only mode 1 over group 0. Later loads only call notifyDataSetChanged on
     * it.
     */
    private PlanListAdapter planAdapter = null;
    /**
     * Created once in mode 2 over group 1 and set on the list inside the status 2 footer.
     */
    private PlanListAdapter payAdapter = null;
    /**
     * Backs the editable layout over planList. It also receives the shop list from loadIdNameList
     * and returns the chosen shop code when a payment starts.
     */
    private PlanEditAdapter idNameAdapter = null;

    private String orderId = "";
    private String planId = "";
    private PersonDBManager dbManager = null;

    /**
     * Holds the plan amount as the server's string. It is parsed with Double.parseDouble for the
     * insurance threshold, the input cap and the coupon figures, so a non-numeric value throws at
     * those points.
     */
    private String money = "";
    /**
     * Holds the amount sent with the pay-order request. It is the typed amount when the edit box
     * is visible, otherwise money.
     */
    private String payAmount="";
    private String shopCode = "";//商户编号
    /**
     * Always prints two decimals with no grouping, e.g. 5 gives "5.00" and 1234.5 gives "1234.50",
     * using DecimalFormat's default half-even rounding.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");

    /**
     * These views are kept as fields so each reload can remove the previous header and footers
     * before inflating new ones. Without that, every refresh would stack another copy onto the
     * list.
     */
    private View headerView, footerView, payFooterView, thirdFooterView;
    private LinearLayout insuranceLayout;//保险布局
    private CheckBox insuranceCheckBox;
    private TextView insuranceTextView;
    private EditText amountEdit;
    private Button payButton;
    private TextView insuranceAmountView;
    /**
     * Holds the order status from the response. Values 0 and 1 use the editable layout, and 0 also
     * blocks paying. Value 2 adds the pay-detail footer and value 3 adds the third footer.
     */
    private int status = 0;

    /**
     * Filled from optional response keys in bindPlanViews. Its string values are parsed only when
     * an amount is checked or the coupon rows are recomputed.
     */
    private PayLimit payLimit = new PayLimit();
    private BaoxianBean insuranceBean=null;
    private int remoteRemindStatus = 0;  //0关闭 1打开
    private int noTaskRemindStatus = 0;  //0关闭 1打开
    /**
     * Millis and interval are equal, so the timer acts as a single one-second delay before
     * reloading the details. It is started only after a remote task is accepted.
     */
    private RefreshTimer refreshTimer = new RefreshTimer(1000, 1000);
    /**
     * Sent as a query parameter on every detail load. It is set to 1 once submitRemoteTask
     * succeeds, so the reload that follows carries it.
     */
    private int remoteTaskStatus=0;
    /**
     * Compared with userProvince by equals when remoteRemindStatus is 1; a mismatch routes payment
     * through the region dialog.
     */
    private String taskProvince;
    private String userProvince;
    /**
     * Shown in the time alert dialog when noTaskRemindStatus is 1.
     */
    private String noTaskRemindMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligentorderdetails);
        // dbManager must be set before loadOrderDetails, which reads the stored person's phone to
        // look up the bound device.
        dbManager = CommonUtils.getPersonDBManager(this);
        session = PrefUtils.getString(this,"session");
        // Either extra is null when the caller omits it. orderId goes into the detail, shop-list,
        // pay and remote-task URLs, while planId is used only by reportPayType.
        orderId = getIntent().getStringExtra("id");
        planId = getIntent().getStringExtra("planId");
        // Views must exist before the first request, because the callbacks immediately use
        // progressLayout and planListView.
        initViews();
        loadOrderDetails();
    }

    private void initViews() {
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(R.string.intelligent_plantitle);
        backButton.setOnClickListener(this);
        planListView = (ListView) findViewById(R.id.lv_plandetailslist);
    }

    @Override
    public void onClick(View view) {
        // The back arrow is the only view registered with this listener, and it closes the
        // activity.
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }

    /**
     * The session and parameters are appended directly to scTaskNewDetailsUrl. Besides the first
     * load from onCreate, this also runs when the refresh timer finishes after a remote task.
     */
    public void loadOrderDetails() {
        PosDeviceInfo bindDevice = PaySdkEnvionment.getCurBindDevice(dbManager.getPerson().getU_phone());
        String url = "";
        // Without a bound device or its pos id, posId and termId are still sent, but with empty
        // values.
        if(bindDevice==null || bindDevice.getPosId() ==null){
            url = AppConstants.scTaskNewDetailsUrl + session + "&id=" + orderId+"&remoteTaskStatus="+remoteTaskStatus + "&posId=&termId=";
        }else{
            url = AppConstants.scTaskNewDetailsUrl + session + "&id=" + orderId+"&remoteTaskStatus="+remoteTaskStatus + "&posId=" + bindDevice.getPosId()+"&termId="+bindDevice.getTermId();
        }
        // Every response here uses the same envelope: ec is the code, em the message and data the
        // payload. Only ec 200 counts as success, and any other code shows em as a toast.
        HttpRequest.get(this,
                url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }
            protected void handleResponse(String tstring){
                try {
                    JSONObject s = new JSONObject(tstring);
                    int myCode = s.getInt("ec");
                    String msg = s.getString("em");
                    if (myCode == 200) {
                        JSONObject data = s.getJSONObject("data");
                        applyOrderDetails(data);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            // The loading view shown here is hidden again in onFinish, which runs after either
            // success or failure.
            @Override
            public void onStart() {
                super.onStart();
                progressLayout.showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.hideLoading();
            }
        });
    }

    /**
     * Requests insurance data for the current money with type 2. It must run after bindPlanViews,
     * because the callback writes into the footer views that method creates.
     */
    public void loadInsuranceInfo(){
        HttpRequest.get(this, AppConstants.payInsuranceUrl + session + "&type=2&trade_amount="+money, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String tstring) {
                try {
                    JSONObject s = new JSONObject(tstring);
                    int myCode = s.getInt("ec");
                    if (myCode == 200) {
                        JSONObject data = s.getJSONObject("data");
                        Gson gson=new Gson();
                        // Gson maps the data object onto insuranceBean. getExtra and the insurance
                        // links later read this field, so it stays null until this call succeeds.
                        insuranceBean=gson.fromJson(data.toString(),BaoxianBean.class);
                        insuranceTextView.setText(insuranceBean.getRet_msg());
                        if(!TextUtils.isEmpty(insuranceBean.getInsurance_amount())){
                            insuranceAmountView.setText(insuranceBean.getInsurance_amount());
                        }
                        // An index_chose value of 1 pre-checks the box, and any other value clears
                        // it.
                        if(insuranceBean.getIndex_chose()==1){
                            insuranceCheckBox.setChecked(true);
                        }else{
                            insuranceCheckBox.setChecked(false);
                        }
                        // The row is shown only when use_insurance is 1 and money is strictly
                        // greater than min_amount. For example, money 1000 with min_amount 1000
                        // hides it, while 1000.01 shows it.
                        if(insuranceBean.getUse_insurance() ==1){
                            if(Double.parseDouble(money) > Double.parseDouble(insuranceBean.getMin_amount())){
                                insuranceLayout.setVisibility(View.VISIBLE);
                            }else{
                                insuranceLayout.setVisibility(View.GONE);
                            }
                        }else{
                            insuranceLayout.setVisibility(View.GONE);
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

    private void applyOrderDetails(JSONObject data) {
        JSONArray array;
        JSONObject bankInfo;
        // values read before a parse error are kept, the rest stay null
        String bankLogo = null;
        String bankName = null;
        String bankCard = null;
        String statusName = null;
        try {
            // The fields are read in order, so a missing key stops the parse at that point and
            // leaves the later values and the group lists as they were.
            status = data.getInt("status");
            money = data.getString("money");
            statusName = data.getString("statusMsg");
            shopCode = data.getString("code");
            bankInfo = data.getJSONObject("bank");
            bankLogo = bankInfo.getString("logo");
            bankName = bankInfo.getString("name");
            bankCard = bankInfo.getString("cardNum");
            array = data.getJSONArray("content");

            // Clearing first stops reloads, such as the one after the refresh timer, from
            // appending duplicate groups and rows.
            planGroups.clear();
            planList.clear();
            // content is an array of arrays, and each inner array becomes one list. For example,
            // [[a,b],[c]] yields two groups of sizes 2 and 1.
            for (int i = 0; i < array.length(); i++) {
                List<PlanListBean> beans = new ArrayList<>();
                JSONArray groupArray = array.getJSONArray(i);
                for (int j = 0; j < groupArray.length(); j++) {
                    // Each element is turned back into a JSON string and mapped by Gson onto
                    // PlanListBean.
                    PlanListBean planListBean = new Gson().fromJson(groupArray.get(j).toString(), PlanListBean.class);
                    beans.add(planListBean);
                }
                planGroups.add(beans);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // bindPlanViews must come before the two loads, because they fill the footer views and the
        // idNameAdapter it creates.
        if (status == 1 || status == 0) {
            bindPlanViews(data);
            loadInsuranceInfo();
            loadIdNameList();
        } else {
            // Any views from an earlier pass are removed first, whichever layout added them, so
            // switching status between loads leaves no stale header or footer.
            if (headerView != null) {
                planListView.removeHeaderView(headerView);
            }
            if (footerView != null) {
                planListView.removeFooterView(footerView);
            }
            if (payFooterView != null) {
                planListView.removeFooterView(payFooterView);
            }
            if (thirdFooterView != null) {
                planListView.removeFooterView(thirdFooterView);
            }
            // All three views are inflated on every pass, but only the header and at most one
            // footer are added below.
            headerView = LayoutInflater.from(this).inflate(R.layout.layout_plan_2_header, null);
            payFooterView = LayoutInflater.from(this).inflate(R.layout.layout_plan_2_footer, null);
            thirdFooterView = LayoutInflater.from(this).inflate(R.layout.layout_plan_3_footer, null);

            MyListview payFooterListView = (MyListview) payFooterView.findViewById(R.id.lv_planzhifulist);
            ImageView logoImage = (ImageView) headerView.findViewById(R.id.img_logo);
            TextView bankNameView = (TextView) headerView.findViewById(R.id.tv_bankName);
            TextView moneyView = (TextView) headerView.findViewById(R.id.tv_money);
            TextView statusNameView = (TextView) headerView.findViewById(R.id.tv_statusName);

            // The header is added before the adapter is set on the first pass, so the list is
            // wrapped to show it.
            planListView.addHeaderView(headerView);
            // The amount is shown with a leading "- ", e.g. "- 500.00" for money "500.00".
            moneyView.setText("- " + money);
            statusNameView.setText(statusName);
            ImageLoader.getInstance().displayImage(bankLogo, logoImage);
            // Shows the bank as name(card), e.g. "Bank(1234)" for name "Bank" and cardNum "1234".
            bankNameView.setText(bankName + "(" + bankCard + ")");

            // The adapter is built once in mode 1 over group 0. Later passes only notify it of
            // changes.
            if (planAdapter == null) {
                planAdapter = new PlanListAdapter(planGroups.get(0), getApplicationContext(), 1);
                planListView.setAdapter(planAdapter);
            } else {
                planAdapter.notifyDataSetChanged();
            }
            // Status 2 adds the pay-detail footer backed by group 1, and status 3 adds the third
            // footer. Any other status gets only the header.
            if (status == 2) {
                planListView.addFooterView(payFooterView);
                if (payAdapter == null) {
                    payAdapter = new PlanListAdapter(planGroups.get(1), getApplicationContext(), 2);
                    payFooterListView.setAdapter(payAdapter);
                } else {
                    payAdapter.notifyDataSetChanged();
                }
            } else if (status == 3) {
                planListView.addFooterView(thirdFooterView);
            }
        }

    }

    /**
     * Builds the editable header and footer for status 0 or 1. It copies optional settings from
     * data into fields and payLimit, fills the header from the identity "1" row of group 0, and
     * wires every listener. It replaces the header and footer from an earlier pass.
     */
    private void bindPlanViews(JSONObject data){
        if (headerView != null) {
            planListView.removeHeaderView(headerView);
        }
        if (footerView != null) {
            planListView.removeFooterView(footerView);
        }

        headerView = LayoutInflater.from(this).inflate(R.layout.layout_plan_1_header, null);
        footerView = LayoutInflater.from(this).inflate(R.layout.layout_plan_1_footer, null);
        // The footer's insurance views are stored in fields, because loadInsuranceInfo,
        // startPayment and getExtra read them after this method returns.
        insuranceLayout=(LinearLayout)footerView.findViewById(R.id.ll_bxXieyi);
        insuranceCheckBox=(CheckBox)footerView.findViewById(R.id.cb_xieyi);
        insuranceTextView=(TextView)footerView.findViewById(R.id.tv_xieyi);
        insuranceAmountView=(TextView)footerView.findViewById(R.id.tv_bxmoney);

        ImageView insuranceHowImage=(ImageView)footerView.findViewById(R.id.img_how);
        ImageView logoImage = (ImageView) headerView.findViewById(R.id.img_logo);
        TextView keyView = (TextView) headerView.findViewById(R.id.tv_plankey);
        TextView keyValueView = (TextView) headerView.findViewById(R.id.tv_planValue);
        TextView key1View = (TextView) headerView.findViewById(R.id.tv_plankey1);
        final TextView keyValue1View = (TextView) headerView.findViewById(R.id.tv_planValue1);
        amountEdit = (EditText) headerView.findViewById(R.id.et_editMoney);
        final ImageView editImage = (ImageView) headerView.findViewById(R.id.img_edit);
        SpannableString ss = new SpannableString(getResources().getString(R.string.intelligent_bjje));//定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13,true);//设置字体大小 true表示单位是sp
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountEdit.setHint(new SpannedString(ss));// 定义hint属性
        payButton = (Button) footerView.findViewById(R.id.btn_zhifu);

        // The header is added before the footer, and both are added before idNameAdapter is set
        // further down.
        planListView.addHeaderView(headerView);
        planListView.addFooterView(footerView);
        // For status 0 the button only looks disabled; its click handler also returns early for
        // that status.
        if(status==0){
            payButton.setClickable(false);
            payButton.setBackgroundResource(R.drawable.btn_shape_se);
        }
        // The bank values are read again here because applyOrderDetails keeps its copies in
        // locals.
        try{
            JSONObject bankInfo = data.getJSONObject("bank");
            String bankLogo = bankInfo.getString("logo");
            String bankName = bankInfo.getString("name");
            String bankCard = bankInfo.getString("cardNum");

            ImageLoader.getInstance().displayImage(bankLogo, logoImage);
            keyView.setText("所属银行:");
            keyValueView.setText(bankName + "(" + bankCard + ")");

            // Every key below is optional. An absent key leaves the field's current value, which
            // is its default or the value set by a previous load.
            if(data.has("remoteRemindStatus")){
                remoteRemindStatus = data.getInt("remoteRemindStatus");
            }
            if(data.has("noTaskTimeRemindStatus")){
                noTaskRemindStatus = data.getInt("noTaskTimeRemindStatus");
            }
            if(data.has("noTaskTimeRemindMsg")){
                noTaskRemindMsg = data.getString("noTaskTimeRemindMsg");
            }
            if(data.has("taskProvince")){
                taskProvince = data.getString("taskProvince");
            }
            if(data.has("userProvince")){
                userProvince = data.getString("userProvince");
            }

            // payLimit stores strings; they are parsed only when the amount is validated or the
            // coupon rows are recomputed.
            if(data.has("couponBalance")){
                String couponBalance = data.getString("couponBalance");
                payLimit.setCouponBalance(couponBalance);
            }

            if(data.has("couponRate")){
                String couponRate = data.getString("couponRate");
                payLimit.setCouponRate(couponRate);
            }
            if(data.has("payRate")){
                String payRate = data.getString("payRate");
                payLimit.setPayRate(payRate);
            }
            if(data.has("payFix")){
                String payFix = data.getString("payFix");
                payLimit.setPayFix(payFix);
            }

            // The limits arrive in a nested payLimit object, whose keys are each optional as well.
            if(data.has("payLimit")){
                JSONObject payLimitObject = data.getJSONObject("payLimit");
                if(payLimitObject.has("maxRate")){
                    String maxRate = payLimitObject.getString("maxRate");
                    payLimit.setMaxRate(maxRate);
                }
                if(payLimitObject.has("judgeAmount")){
                    String judgeAmount = payLimitObject.getString("judgeAmount");
                    payLimit.setJudgeAmount(judgeAmount);
                }
                if(payLimitObject.has("minAmount")){
                    String minAmount = payLimitObject.getString("minAmount");
                    payLimit.setMinAmount(minAmount);
                }
            }

            // Splits group 0 into two parts. The identity "1" row fills the header's second key
            // and value and the edit icon, and every other row goes to planList for the list body.
            // planList itself is cleared in applyOrderDetails before each parse.
            for (int i = 0; i < planGroups.get(0).size(); i++) {
                PlanListBean bean = planGroups.get(0).get(i);
                if (bean.getIdentity().equals("1")) {
                    key1View.setText(bean.getName());
                    keyValue1View.setText(bean.getValue());
                    // A colorStatus of "1" paints both texts in the main color; any other value
                    // uses the gray label and normal text colors.
                    if(bean.getColorStatus().equals("1")){
                        key1View.setTextColor(getResources().getColor(R.color.maincolor));
                        keyValue1View.setTextColor(getResources().getColor(R.color.maincolor));
                    }else{
                        key1View.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
                        keyValue1View.setTextColor(getResources().getColor(R.color.fra_textcolor));
                    }
                    // The edit icon appears only when editStatus is 1; otherwise the amount cannot
                    // be switched to the edit box.
                    if (bean.getEditStatus() == 1) {
                        editImage.setVisibility(View.VISIBLE);
                        if (bean.getIdentity().equals("1")) {
                            editImage.setImageResource(R.drawable.intelligent_bianji3x);
                        } else {
                            editImage.setVisibility(View.GONE);
                        }
                    } else {
                        editImage.setVisibility(View.GONE);
                    }
                } else {
                    planList.add(bean);
                }
            }
            // setAdapter here replaces any adapter on the list. Later passes only notify, and the
            // adapter still refers to the same planList object that was refilled.
            if (idNameAdapter == null) {
                idNameAdapter = new PlanEditAdapter(planList, this);
                planListView.setAdapter(idNameAdapter);
            } else {
                idNameAdapter.notifyDataSetChanged();
            }
            // Preselects the shop code from the detail response. The pay handlers read the
            // selection back from the adapter.
            idNameAdapter.setSelectedId(shopCode);
        }catch (JSONException e){
            e.printStackTrace();
        }


        // The tap opens the insurance terms page only after loadInsuranceInfo has returned a
        // non-empty insurance_url; before that it does nothing.
        insuranceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(insuranceBean!=null && !TextUtils.isEmpty(insuranceBean.getInsurance_url())){
                    Intent intent = new Intent(getApplicationContext(),WebviewServiceActivity.class);
                    intent.putExtra("title","保险条款");
                    intent.putExtra("url",insuranceBean.getInsurance_url());
                    startActivity(intent);
                }
            }
        });

        // The help icon opens the same terms page under the same condition as the text.
        insuranceHowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(insuranceBean!=null && !TextUtils.isEmpty(insuranceBean.getInsurance_url())){
                    Intent intent = new Intent(getApplicationContext(),WebviewServiceActivity.class);
                    intent.putExtra("title","保险条款");
                    intent.putExtra("url",insuranceBean.getInsurance_url());
                    startActivity(intent);
                }
            }
        });

        // Toggles the header between showing the plan value and the amount edit box.
        editImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entering edit mode clears the box, swaps it in for the value text, focuses it
                // and opens the keyboard.
                if (amountEdit.getVisibility() == View.GONE) {
                    amountEdit.setText("");
                    amountEdit.setVisibility(View.VISIBLE);
                    keyValue1View.setVisibility(View.GONE);
                    amountEdit.setFocusable(true);
                    amountEdit.setFocusableInTouchMode(true);
                    amountEdit.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(amountEdit,0);
                } else if (amountEdit.getVisibility() == View.VISIBLE) {
                    updateCouponAmounts(Double.valueOf(money));
                    amountEdit.setVisibility(View.GONE);
                    keyValue1View.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //隐藏软键盘
                    if (getCurrentFocus() != null)
                        imm.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        amountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            public   boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is validated; other actions return false so the default
                // handling still applies.
                if (actionId ==  EditorInfo.IME_ACTION_DONE ) {
                    String amountStr = amountEdit.getText().toString();
                    // An empty box consumes the action and changes nothing.
                    if(amountStr.equals("")){
                        return true;
                    }
                    // An input passes when it is above minAmount and is either at most judgeAmount
                    // or below (maxRate+1)×money. For example, minAmount 100, judgeAmount 5000,
                    // maxRate 0.1 and money 8000 give a cap of 8800: 4000 and 8500 pass, 9000
                    // fails the cap and 50 fails the minimum.
                    double inputAmount = Double.parseDouble(amountStr);
                    double minDiffAmount = Double.parseDouble(payLimit.getMinAmount());
                    if (inputAmount > minDiffAmount) {
                        double markAmount = Double.parseDouble(payLimit.getJudgeAmount());
                        double maxInputAmount = (Double.parseDouble(payLimit.getMaxRate())+1) *  Double.parseDouble(money);
                        if ( inputAmount <= markAmount || ( inputAmount>markAmount && inputAmount<maxInputAmount) ) {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // A passing amount only hides the keyboard. The typed text stays in
                            // the box, where the pay button reads it.
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                            }
                        } else {
                            ToastUtils.showToast(getApplicationContext(), "交易金额与计划金额差额过大");
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "交易金额与计划金额差额过大");
                    }

                    // Every Done press is consumed, whether the amount passed or not.
                    return true;
                }
                return false;
            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two decimals. "12.345" has three digits after the point, so it is
                // cut to "12.34" and the cursor moves to the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        // setText calls this watcher again with the shortened text, which then
                        // passes this check.
                        amountEdit.setText(s);
                        amountEdit.setSelection(s.length());
                    } else
                        amountEdit.setSelection(s.length());
                }
                // A lone "." becomes "0." with the cursor placed after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    amountEdit.setText(s);
                    amountEdit.setSelection(2);
                }

                // A leading zero may only be followed by ".". "05" is cut back to "0", while "0.5"
                // is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        amountEdit.setText(s.subSequence(0, 1));
                        amountEdit.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Runs after the filters above, so the coupon rows are computed from the corrected
            // text.
            public void afterTextChanged(Editable edt) {
                onAmountChanged(edt.toString());
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Status 0 never pays, even though the button stays in the list.
                if(status==0){
                    return;
                }
                // The checks run in order: the time reminder first, then the region mismatch, then
                // payment directly. The time dialog's confirm repeats the region check before
                // paying.
                if(noTaskRemindStatus==1){
                    showTimeAlertDialog();
                }else{
                    if(remoteRemindStatus==1 && !taskProvince.equals(userProvince)){
                        showAnotherAddressDialog();
                    }else{
                    //过滤输入的信息，如果金额是空的话，则提示为空
                        String money = "";
                        // A visible box means a custom amount is used, and an empty one stops with
                        // a toast. When the box is hidden, the plan money is paid.
                        if (amountEdit.getVisibility() == View.VISIBLE) {
                            money = amountEdit.getText().toString();
                            if(money.equals("")) {
                                ToastUtils.showToast(getApplicationContext(), "请输入金额");
                                return;
                            }
                            payAmount=money;
                        } else {
                            payAmount=IntelligentOrderDetailsActivity.this.money;
                        }
                        // The adapter's current selection overrides the shop code taken from the
                        // detail response.
                        shopCode = idNameAdapter.getSelectedId();
                        String username = dbManager.getPerson().getU_phone();
                        String password = dbManager.getPerson().getPos_password();
                        // The stored phone and pos password are passed to the login, which runs in
                        // the background task.
                        new LoginAsyncTask().execute(new String[]{username,password});
                    }
                }
            }
        });
    }


    /**
     * Shows the task province against the user's province in a dialog that cannot be cancelled, so
     * the user must pick one of its two actions.
     */
    public void showAnotherAddressDialog() {
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_anotheraddress, null);
        final AlertDialog popDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        popDialog.setCancelable(false);

        popDialog.setView(popView);
        popDialog.show();
        TextView tastAddressView=(TextView) popView.findViewById(R.id.tv_tashAddress);
        TextView userAddressView=(TextView) popView.findViewById(R.id.tv_userAddress);
        TextView cancleView = (TextView) popView.findViewById(R.id.tv_cancle);
        TextView confirmView = (TextView) popView.findViewById(R.id.tv_confirm);
        final CheckBox agreeCheckBox=(CheckBox)popView.findViewById(R.id.cb_xieyi);
        tastAddressView.setText(taskProvince);
        userAddressView.setText(userProvince);

        // Cancel goes on with a normal payment, using the same amount and shop checks as the pay
        // button.
        cancleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popDialog.dismiss();
                //过滤输入的信息，如果金额是空的话，则提示为空
                String money = "";
                if (amountEdit.getVisibility() == View.VISIBLE) {
                    money = amountEdit.getText().toString();
                    if(money.equals("")) {
                        ToastUtils.showToast(getApplicationContext(), "请输入金额");
                        return;
                    }
                    payAmount=money;
                } else {
                    payAmount=IntelligentOrderDetailsActivity.this.money;
                }
                shopCode = idNameAdapter.getSelectedId();
                String username = dbManager.getPerson().getU_phone();
                String password = dbManager.getPerson().getPos_password();
                new LoginAsyncTask().execute(new String[]{username,password});
            }
        });
        // Confirm reports type 2 only when the box is checked, then submits the remote task
        // instead of paying here.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popDialog.dismiss();
                if(agreeCheckBox.isChecked()){
                    reportPayType(2);
                }
                submitRemoteTask();
            }
        });
    }


    /**
     * Shows noTaskRemindMsg in a dialog that cannot be cancelled. Cancel just closes it, and
     * confirm continues to the region check and payment.
     */
    public void showTimeAlertDialog() {
        View popView = LayoutInflater.from(this).inflate(R.layout.pop_timealert, null);
        final AlertDialog popDialog = new AlertDialog.Builder(this, R.style.dialog).create();
        popDialog.setCancelable(false);
        popDialog.setView(popView);
        popDialog.show();
        TextView tishiView=(TextView) popView.findViewById(R.id.tv_tishi);
        Button cancleButton=(Button) popView.findViewById(R.id.btn_cancle);
        Button confirmButton=(Button) popView.findViewById(R.id.btn_confirm);
        tishiView.setText(noTaskRemindMsg);

        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popDialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popDialog.dismiss();
                if(remoteRemindStatus==1 && !taskProvince.equals(userProvince)){
                    showAnotherAddressDialog();
                }else{
                    //过滤输入的信息，如果金额是空的话，则提示为空
                    String money = "";
                    if (amountEdit.getVisibility() == View.VISIBLE) {
                        money = amountEdit.getText().toString();
                        if(money.equals("")) {
                            ToastUtils.showToast(getApplicationContext(), "请输入金额");
                            return;
                        }
                        payAmount=money;
                    } else {
                        payAmount=IntelligentOrderDetailsActivity.this.money;
                    }
                    shopCode = idNameAdapter.getSelectedId();
                    String username = dbManager.getPerson().getU_phone();
                    String password = dbManager.getPerson().getPos_password();
                    new LoginAsyncTask().execute(new String[]{username,password});
                }
            }
        });
    }

    /**
     * Uses raw AsyncTask types. doInBackground runs the login off the main thread, and
     * onPostExecute handles the User result on the main thread.
     */
    public class LoginAsyncTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] params) {
            User user = login((String[]) params);
            return user;
        }

        @Override
        public void onPostExecute(Object o) {
            User user = (User) o;
            handleLoginResult(user);
        }

        /**
         * The button stays disabled from here until handleLoginResult enables it again.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            payButton.setClickable(false);
            payButton.setBackgroundResource(R.drawable.btn_shape_se);
        }

        /**
         * Expects the phone first and the password second. When the SDK has no network controller,
         * it returns a User with code -3 and a message instead of calling the network.
         */
        public User login(String... params) {
            String username = params[0];
            String password = params[1];
            NetInterface netInterfaceController = PaySdkEnvionment.getNetInterfaceController();
            if (null == netInterfaceController) {
                User u = new User();
                u.setSuccess(false);
                u.setCode(-3);
                u.setMsg("PaySdk未初始化.");
                return u;
            }
            return netInterfaceController.login(username, password);
        }

        /**
         * Re-enables the button first. A null result or code -1 shows a generic retry toast, and
         * code 0 starts payment with the token. Code 910 shows an account toast that includes the
         * code, code -3 returns to MainActivity, and other codes show the result's message.
         */
        public void handleLoginResult(User loginRet) {
            payButton.setClickable(true);
            payButton.setBackgroundResource(R.drawable.btn_shape);
            if (loginRet != null && loginRet.code != -1) {
                if (loginRet.code == 0) {
                    String token = loginRet.getToken();
                    startPayment(token);
                } else {
                    if (loginRet.code == 910) {
                        ToastUtils.showToast(getApplicationContext(), "账户异常,请联系客服,错误码:" + loginRet.code);
                    } else if (loginRet.code == -3) {
                        // CLEAR_TOP together with SINGLE_TOP brings back an existing MainActivity
                        // and closes the activities above it, including this one.
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // addFlags keeps the two flags added above, so the intent carries all
                        // three.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), loginRet.getMsg());
                    }
                }
            }else{
                ToastUtils.showToast(getApplicationContext(), "登录异常，请重新尝试");
            }
        }
    }

    public void startPayment(String token) {
        int insuranceStatus = 0;//是否选择保险
        // The insurance flag is 1 only when the row is visible and its box is checked; a checked
        // box in a hidden row sends 0.
        if(insuranceLayout.getVisibility()==View.VISIBLE) {
            if (insuranceCheckBox.isChecked()){
                insuranceStatus = 1;
            }
        }

        // The pay-order request carries the order id, payAmount, the chosen shopCode and the
        // insurance flag.
        HttpRequest.get(this, AppConstants.scTaskPayOrderUrl + session + "&id=" + orderId + "&money=" + payAmount + "&shopCode=" + shopCode + "&insurance=" + insuranceStatus, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String tstring) {
                try {
                    JSONObject s = new JSONObject(tstring);
                    int myCode = s.getInt("ec");
                    String msg = s.getString("em");
                    if (myCode == 200) {
                        JSONObject data = s.getJSONObject("data");
                        String hidMerchantStatus = data.getString("hidMerchant");//商户状态，2=隐藏
                        data.getString("hidBusiness");//法人账号编号
                        // The order number and money passed to the SDK come from this response,
                        // not from payAmount.
                        String planOrderId = data.getString("no");
                        String money = data.getString("money");
                        String shopCode = data.getString("shopCode");
                        String shopName = data.getString("shopName");
                        String serviceMoneyD = data.getString("serviceMoneyD");
                        String serviceMoneyT1 = data.getString("serviceMoneyT1");

                        // 组装商户参数
                        // 商户编号(必填字段)
                        // 商户名称(可选字段)
                        MerchantInfo merchantInfo = new MerchantInfo();
                        merchantInfo.setMerchantId(shopCode);
                        merchantInfo.setMerchantName(shopName);

                        // 获取扩展参数
                        String planOrderDesc = "";

                        // extra stays null when getExtra finds nothing to add.
                        String extra = null;
                        extra = getExtra(serviceMoneyD,serviceMoneyT1,hidMerchantStatus);

                        // If the SDK reports that it is locked, the current flow is interrupted
                        // and no new payment starts.
                        if(PaySdkEnvionment.isPaySdkLocked()){
                            PaySdkEnvionment.interruptFlow();
                        }else {
                            // The call uses normal mode with the custom-merchant D0 fund type, the
                            // merchant built above, an empty description and the login token.
                            PaySdkEnvionment.startPay(IntelligentOrderDetailsActivity.this, planOrderId, money,
                                    EnumClass.TYPE_OPEMODE.TYPE_NORMAL, EnumClass.TYPE_GETFUND.TYPE_GETFUND_CUSTOM_MERCHANT_OUTSIDE_D0,
                                    null,
                                    merchantInfo, planOrderDesc, extra,token);
                        }
                    } else {
                        ToastUtils.showToast(getApplicationContext(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Disables the button and shows a progress dialog for the request. onFinish restores
            // both whatever the outcome.
            @Override
            public void onStart() {
                super.onStart();
                payButton.setClickable(false);
                payButton.setBackgroundResource(R.drawable.btn_shape_se);
                CommonUtils.showProgressDialog("请稍候...", IntelligentOrderDetailsActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                payButton.setClickable(true);
                payButton.setBackgroundResource(R.drawable.btn_shape);
                CommonUtils.dismissProgressDialog();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    /**
     * 获取扩展参数
     */
    private String getExtra(String serviceMoneyD,String serviceMoneyT1,String hidMerchantStatus) {
        // The fastjson class is named in full because org.json.JSONObject is already imported.
        com.alibaba.fastjson.JSONObject extraJson =new com.alibaba.fastjson.JSONObject();
        // Each fee is added only when it is non-empty.
        if (!TextUtils.isEmpty(serviceMoneyD)) {
            extraJson.put("fee_d0", serviceMoneyD);  //D0到账手续费
        }
        if (!TextUtils.isEmpty(serviceMoneyT1)) {
            extraJson.put("fee_t1", serviceMoneyT1); //T1到账手续费
        }
        // A hidMerchant value of "2" adds the hide flag.
        if(hidMerchantStatus.equals("2")){
            extraJson.put("hide_ind_merc", "1"); //隐藏商户
        }
        //显示保险按钮
        if(insuranceBean!=null && insuranceBean.getUse_insurance()==1){
            //被选中才传递
            if(insuranceLayout.getVisibility()==View.VISIBLE && insuranceCheckBox.isChecked()){
                extraJson.put("is_insure","1");//是否已选保险
                extraJson.put("insure_notify_url",insuranceBean.getNotify_url());//保险结果通知地址
            }
        }
        // An empty object yields null rather than "{}". For example, empty fees, hidMerchant "1"
        // and no chosen insurance give null.
        if (extraJson.size() == 0) {
            return null;
        }
        return extraJson.toString();
    }

    /**
     * 获取商户号列表
     */
    public void loadIdNameList() {
        // Fetches the shop list for this order. It runs only for status 0 or 1, after
        // bindPlanViews.
        HttpRequest.get(this, AppConstants.scTaskShopListUrl + session + "&id=" + orderId, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String tstring) {
                try {
                    JSONObject s = new JSONObject(tstring);
                    int myCode = s.getInt("ec");
                    String msg = s.getString("em");
                    if (myCode == 200) {
                        // Clearing first keeps reloads from duplicating shops.
                        idNameList.clear();
                        JSONArray array = s.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            IdNameListBean planListBean = new Gson().fromJson(array.get(i).toString(), IdNameListBean.class);
                            idNameList.add(planListBean);
                        }
                        // idNameAdapter already exists here, because applyOrderDetails calls
                        // bindPlanViews before this request.
                        idNameAdapter.setIdNames(idNameList);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), msg);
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



    public void submitRemoteTask() {
        PosDeviceInfo bindDevice = PaySdkEnvionment.getCurBindDevice(dbManager.getPerson().getU_phone());
        String url = "";
        // Without a bound device or its pos id, the posId and termId parameters are left out
        // entirely, unlike the detail URL, which sends them empty.
        if(bindDevice==null || bindDevice.getPosId()==null){
            url = AppConstants.scRemoteRemindConfirmUrl + session + "&id=" + orderId;
        }else{
            url = AppConstants.scRemoteRemindConfirmUrl+session+"&id="+orderId+ "&posId=" + bindDevice.getPosId()+"&termId="+bindDevice.getTermId();
        }

        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String tstring) {
                try {
                    JSONObject s = new JSONObject(tstring);
                    int myCode = s.getInt("ec");
                    String msg = s.getString("em");
                    // On success the caller gets RESULT_OK, and the timer reloads the details
                    // after about a second with remoteTaskStatus set to 1. The loading view stays
                    // up until that reload's onFinish hides it.
                    if (myCode == 200) {
                        remoteTaskStatus=1;
                        setResult(RESULT_OK);
                        refreshTimer.start();
                    } else {
                        // On rejection the flag returns to 0, and the loading view shown in
                        // onStart is hidden here because this callback has no onFinish.
                        remoteTaskStatus=0;
                        progressLayout.hideLoading();
                        ToastUtils.showToast(getApplicationContext(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressLayout.hideLoading();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                progressLayout.hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                progressLayout.showLoading();
            }
        });
    }

    /**
     * Runs for its whole one-second span and then triggers one reload. onTick does nothing.
     */
    class RefreshTimer extends CountDownTimer {
        public RefreshTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The timer is cancelled before the reload, then loadOrderDetails rebuilds the screen.
            refreshTimer.cancel();
            loadOrderDetails();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }


    public void reportPayType(int type) {
        // Sends planId, not orderId, together with the type. The region dialog uses type 2.
        HttpRequest.get(this, AppConstants.scOperationRemoteRemindStatusUrl + session + "&id=" + planId + "&type=" + type, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String tstring) {
                try {
                    JSONObject s = new JSONObject(tstring);
                    s.getInt("ec");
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


    private void onAmountChanged(String editAmount){
        // Without a coupon balance, or with exactly "0", the rows are left as they are.
        if(TextUtils.isEmpty(payLimit.getCouponBalance()) || payLimit.getCouponBalance().equals("0")){
            return;
        }
        // An amount at or below minAmount counts as 0. For example, with minAmount 100, typing 80
        // zeroes the rows and typing 150 recomputes them from 150.
        double minAmount = Double.parseDouble(payLimit.getMinAmount()); // 最小差额
        if (editAmount.length() > 0) {
            double oldAmount = Double.parseDouble(editAmount.toString());
            if (oldAmount > minAmount) {
                updateCouponAmounts(Double.valueOf(oldAmount));
            } else {
                updateCouponAmounts(Double.valueOf(0));
            }
        } else {
            updateCouponAmounts(Double.valueOf(0));
        }
    }

    /**
     * For a positive amount this computes the coupon as floor(amount×couponRate×100)/100 capped at
     * couponBalance, the fee as ceil(amount×payRate×100)/100 + payFix, and the arrival as amount +
     * coupon − fee. It writes these into the group 0 rows with identity 1 to 4.
     */
    private void updateCouponAmounts(Double balance){
        if(balance > 0){
            double tradeRate,tradeFix,tempCost,accountcost;
            double couponBalance = Double.parseDouble(payLimit.getCouponBalance()); //可用券
            tradeRate = Double.parseDouble(payLimit.getPayRate());//转账比例
            tradeFix = Double.parseDouble(payLimit.getPayFix());//转账固定手续费
            // For example, amount 1000 with couponRate 0.003 gives a coupon of 3, which a
            // couponBalance of 2 caps to 2. These figures are traced ignoring floating-point
            // error.
            double couponDouble = Math.floor((balance * Double.parseDouble(payLimit.getCouponRate())*100))/100 ;
            //过滤 返现的时候超出可用券
            double diffCurrencyDouble =  0.00;

            if(couponBalance < couponDouble){
                diffCurrencyDouble = couponBalance;
            }else{
                diffCurrencyDouble = couponDouble;
            }

            // With payRate 0.006 and payFix 1, the fee is 6 + 1 = 7, so the arrival is 1000 + 2 −
            // 7 = 995.
            tempCost = Math.ceil((balance * tradeRate * 100))/100 + tradeFix;
            accountcost = balance + diffCurrencyDouble-tempCost;

            for (int i = 0; i < planGroups.get(0).size(); i++) {
                PlanListBean bean = planGroups.get(0).get(i);
                if (bean.getIdentity().equals("1")) {
                    // In that example the rows read "1000.00", "7.00元", "-2.00元" and "995.00元".
                    bean.setValue(decimalFormat.format(balance));
                }

                if (bean.getIdentity().equals("2")) {
                    bean.setValue(decimalFormat.format(tempCost) + "元");
                }

                if (bean.getIdentity().equals("3")) {
                    bean.setValue("-" + decimalFormat.format(diffCurrencyDouble) + "元");
                }

                if (bean.getIdentity().equals("4")) {
                    bean.setValue(decimalFormat.format(accountcost) + "元");
                }
            }
            // Notifying idNameAdapter redraws these rows, because planList holds the same bean
            // objects as group 0.
            idNameAdapter.notifyDataSetChanged();
        }else{
            // A zero amount sets rows 2 to 4 to "0元" and leaves row 1 unchanged.
            for (int i = 0; i < planGroups.get(0).size(); i++) {
                PlanListBean bean = planGroups.get(0).get(i);
                if (bean.getIdentity().equals("2")) {
                    bean.setValue("0元");
                }

                if (bean.getIdentity().equals("3")) {
                    bean.setValue("0元");
                }

                if (bean.getIdentity().equals("4")) {
                    bean.setValue("0元");
                }
            }
            idNameAdapter.notifyDataSetChanged();
        }
    }


    /**
     * @Description: 提供(相对)精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     * @param: v1 被除数
     * @param: v2 除数
     * @param: scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public double divideScaled(double v1, double v2, int scale) {
        // Going through Double.toString keeps the decimal form, so 0.1 becomes exactly 0.1 rather
        // than its long binary expansion.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Rounds half-up at the given scale, so divideScaled(10, 3, 2) is 3.33 and divideScaled(2,
        // 3, 2) is 0.67. A zero divisor throws ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
