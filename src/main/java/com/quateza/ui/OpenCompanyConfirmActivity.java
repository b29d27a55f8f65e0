/*
 * Collects the second registration step for a merchant account (short shop name, account number,
 * reserved phone, two-level shop category, bank, bank location, branch and agreement) and sends it
 * to the server as one GET request. onCreate fills the form from a serialized CompanyBean in the
 * intent and loads the top-level categories at once. Each picker either opens a list dialog built
 * from an HTTP response or starts the address screen for a result. The pickers share the selection
 * fields: the branch lookup needs a city and a bank, and choosing another bank or city clears the
 * branch. On a 200 reply the screen sets RESULT_OK and finishes.
 */
package com.quateza.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.adapter.BankListAdapter;
import com.quateza.adapter.StringListAdapter;
import com.quateza.bean.AddressBean;
import com.quateza.bean.BankListBean;
import com.quateza.bean.CompanyBean;
import com.quateza.bean.KaihuBankListBean;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司注册确认界面
 *
 * @ClassName: OpenCompanyConfirmActivity
 */
public class OpenCompanyConfirmActivity extends BaseWhiteActivity implements View.OnClickListener {

    private TextView tv_title;
    private ImageView iv_back;

    private Button btn_confirm;
    /**
     * Read from preferences in onCreate and appended directly after each endpoint constant, so
     * every request URL depends on it.
     */
    private String sessionId = "";
    /**
     * One adapter serves both category levels; loadIndustries and showIndustryDialog swap its data
     * between industryList and subIndustryList.
     */
    private BankListAdapter bankAdapter;
    /**
     * Filled from each bank response; a dialog row's position indexes straight into this list, so
     * both must keep the same order.
     */
    private List<KaihuBankListBean> bankList = new ArrayList<KaihuBankListBean>();
    private List<KaihuBankListBean> branchBankList = new ArrayList<KaihuBankListBean>();
    /**
     * Level-1 categories, filled once from onCreate's request and read by position in the category
     * dialog.
     */
    private List<BankListBean> industryList = new ArrayList<BankListBean>();
    private List<BankListBean> subIndustryList = new ArrayList<BankListBean>();
    private EditText et_jianShopName, et_bankNum, et_bankPhone;
    private TextView tv_kahuzhuti, tv_shopLeixing, tv_kaihuBank, tv_kaihuAddress, tv_kaihuZhiBank, tv_xieyi;
    private CheckBox cb_xieyi;
    private AddressBean province = null;
    private AddressBean city = null;
    private AddressBean county = null;
    private KaihuBankListBean selectedBank = null;
    private KaihuBankListBean selectedBranchBank = null;
    private BankListBean selectedIndustry = null;
    private BankListBean selectedSubIndustry = null;
    /**
     * Tells the category dialog's click handler which list the tapped position belongs to: 1 for
     * industryList, 2 once sub-categories have loaded.
     */
    private int dialogLevel = 1;
    /**
     * "1" shows the merchant name as the account holder; any other value shows the stored person's
     * real name. It is also sent unchanged as account_type.
     */
    private String accountType = "1";
    private PersonDBManager personDbManager = null;
    /**
     * Prefill source passed by the previous screen; when it is null every field starts empty.
     */
    private CompanyBean company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companyconfirm);
        personDbManager = CommonUtils.getPersonDBManager((Context) this);
        sessionId = PrefUtils.getString(this, "session");

        // The adapter is built over a list that is still empty; the level-1 response fills it
        // later.
        bankAdapter = new BankListAdapter(industryList, this);
        company = (CompanyBean) getIntent().getSerializableExtra("company");
        accountType = getIntent().getStringExtra("account_type");
        initViews();
        // Starts the level-1 category request at once with an empty fid, so the dialog can show
        // categories without its own request.
        loadIndustries(1, "");// level 和 fid
    }

    /**
     * Binds the views, routes all taps to onClick, and copies any saved company data into both the
     * visible fields and the selection fields that submitCompany reads.
     */
    private void initViews() {
        iv_back = (ImageView) this.findViewById(R.id.top_back);
        tv_title = (TextView) this.findViewById(R.id.top_title);
        et_jianShopName = (EditText) findViewById(R.id.et_jianShopName);
        et_bankNum = (EditText) findViewById(R.id.et_bankNum);
        tv_kahuzhuti = (TextView) findViewById(R.id.tv_kahuzhuti);
        et_bankPhone = (EditText) findViewById(R.id.et_bankPhone);
        tv_shopLeixing = (TextView) findViewById(R.id.tv_shopLeixing);
        tv_kaihuBank = (TextView) findViewById(R.id.tv_kaihuBank);
        tv_kaihuAddress = (TextView) findViewById(R.id.tv_kaihuAddress);
        tv_kaihuZhiBank = (TextView) findViewById(R.id.tv_kaihuZhiBank);
        cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
        tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);

        iv_back.setOnClickListener(this);
        tv_shopLeixing.setOnClickListener(this);
        tv_kaihuBank.setOnClickListener(this);
        tv_kaihuAddress.setOnClickListener(this);
        tv_kaihuZhiBank.setOnClickListener(this);
        tv_xieyi.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        tv_title.setText(R.string.mine_company);

        // The confirm button can only be clicked while the agreement box is checked, and its
        // background shows which state it is in.
        cb_xieyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btn_confirm.setClickable(true);
                    btn_confirm.setBackgroundResource(R.drawable.btn_shape);
                } else {
                    btn_confirm.setClickable(false);
                    btn_confirm.setBackgroundResource(R.drawable.btn_shape_se);
                }
            }
        });
        if (company != null) {
            // The account holder text is later URL-encoded and sent as card_account_name, so this
            // choice decides the name submitted.
            if (accountType.equals("1")) {
                tv_kahuzhuti.setText(company.getSr_mer_name());
            } else {
                tv_kahuzhuti.setText(personDbManager.getPerson().getU_real_name());
            }
            if (!TextUtils.isEmpty(company.getSr_short_name())) {
                et_jianShopName.setText(company.getSr_short_name());
            }
            if (!TextUtils.isEmpty(company.getSr_bank_no())) {
                et_bankNum.setText(company.getSr_bank_no());
            }
            et_bankPhone.setText(PrefUtils.getLoginString(this, "loginphone"));
            // A saved category is stored directly as the sub-category, so submitting without
            // opening the dialog still sends its code.
            if (company.getSr_industry_id() != null) {
                selectedSubIndustry = company.getSr_industry_id();
                if (!TextUtils.isEmpty(company.getSr_industry_id().getName())) {
                    tv_shopLeixing.setText(company.getSr_industry_id().getName());
                }
            }
            // The saved branch is rebuilt as a KaihuBankListBean with the code in its bank field,
            // because submitCompany sends getBank() as contact_no.
            if (company.getSr_contact_line() != null) {
                BankListBean contact_line = company.getSr_contact_line();
                selectedBranchBank = new KaihuBankListBean();
                selectedBranchBank.setBank(contact_line.getCode());
                selectedBranchBank.setName(contact_line.getName());
                if (!TextUtils.isEmpty(company.getSr_contact_line().getName())) {
                    tv_kaihuZhiBank.setText(company.getSr_contact_line().getName());
                }
            }
            // The saved bank id goes into the bank field because loadBranchBankList queries
            // branches by selectedBank.getBank().
            if (!TextUtils.isEmpty(company.getSr_bank_name())) {
                selectedBank = new KaihuBankListBean();
                selectedBank.setName(company.getSr_bank_name());
                selectedBank.setBank(company.getSr_bank_id());
                tv_kaihuBank.setText(company.getSr_bank_name());
            }
            // City and county are read together with the province and used without their own null
            // checks.
            if (company.getPro() != null) {
                province = company.getPro();
                city = company.getCity();
                county = company.getCounty();
                tv_kaihuAddress.setText(province.getSa_name() + city.getSa_name() + county.getSa_name());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back: {
                finish();
                break;
            }
            case R.id.tv_shopLeixing: {
                // 店铺类型
                showIndustryDialog();
                break;
            }
            case R.id.tv_kaihuBank: {
                // 开户银行
                loadBankList();
                break;
            }
            case R.id.tv_kaihuAddress: {
                // 开户地址
                Intent intent = new Intent(getApplicationContext(), AddressActivity.class);
                // 686 is the request code that onActivityResult matches to accept the chosen
                // address.
                startActivityForResult(intent, 686);
                break;
            }
            case R.id.tv_kaihuZhiBank: {
                // 开户支行
                loadBranchBankList();
                break;
            }
            case R.id.tv_xieyi: {
                // 入驻协议
                Intent intent = new Intent(getApplicationContext(), WebPageModuleActivity.class);
                intent.putExtra("type", "artical-detail");
                intent.putExtra("version", AppConstants.appVersion);
                intent.putExtra("platform", "android");
                intent.putExtra("article_type", 7);
                startActivity(intent);
                break;
            }
            case R.id.btn_confirm: {
                // 确认注册
                submitCompany();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled address pick leaves the earlier province, city and county in place.
        if (requestCode == 686 && resultCode == RESULT_OK) {
            // The previous city is kept so it can be compared after the fields are overwritten;
            // for example, if the new city has the same sa_code, the branch stays selected.
            AddressBean oldCity = city;
            province = (AddressBean) data.getSerializableExtra("provinceBean");
            city = (AddressBean) data.getSerializableExtra("cityBean");
            county = (AddressBean) data.getSerializableExtra("countryBean");
            tv_kaihuAddress.setText(province.getSa_name() + "\r" + city.getSa_name() + "\r" + county.getSa_name());
            // A branch belongs to one city, so picking another city drops the branch.
            if (oldCity == null || !TextUtils.equals(oldCity.getSa_code(), city.getSa_code())) {
                selectedBranchBank = null;
                tv_kaihuZhiBank.setText("");
            }
        }
    }

    private void showIndustryDialog() {
        // Reopening always starts at the top level, even after an earlier drill-down had left the
        // adapter on sub-categories.
        dialogLevel = 1;
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View v = View.inflate(this, R.layout.dialog_listview, null);
        ListView listview = (ListView) v.findViewById(R.id.lv_listview);
        listview.setAdapter(bankAdapter);
        bankAdapter.setData(industryList);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // At level 1 the dialog stays open: the level-2 request replaces the adapter's
                // data when it returns, so the same list then shows sub-categories.
                if (dialogLevel == 1) {
                    selectedIndustry = industryList.get(position);
                    subIndustryList.clear();
                    // The sub list is cleared first because loadIndustries only appends to it.
                    loadIndustries(2, selectedIndustry.getCode());
                } else if (dialogLevel == 2) {
                    // Only a level-2 choice fills selectedSubIndustry, the value whose code is
                    // submitted as industry_id.
                    selectedSubIndustry = subIndustryList.get(position);
                    tv_shopLeixing.setText(selectedSubIndustry.getName());
                    dialog.dismiss();
                }

            }
        });

        dialog.setView(v);
        dialog.show();
    }

    /**
     * Fetches the bank list on every tap and shows it in a new dialog. A reply of 400 shows the
     * server's em text, other codes do nothing, and JSON errors are only printed.
     */
    public void loadBankList() {
        HttpRequest.get(this, AppConstants.companyBankListUrl + sessionId + "&level=1", new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String t) {
                try {
                    JSONObject jsonObj = new JSONObject(t);
                    int errorCode = jsonObj.getInt("ec");
                    if (errorCode == 200) {
                        // Clearing before parsing keeps repeated taps from stacking duplicate
                        // banks.
                        bankList.clear();
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            KaihuBankListBean kaihuBankListBean = new Gson().fromJson(jsonArray.get(i).toString(), KaihuBankListBean.class);
                            bankList.add(kaihuBankListBean);
                        }
                        // Names are copied in bankList order so a tapped row position matches the
                        // bean at that index.
                        List<String> list = new ArrayList<String>();
                        for (int i = 0; i < bankList.size(); i++) {
                            list.add(bankList.get(i).getName());
                        }
                        final AlertDialog dialog = new AlertDialog.Builder(OpenCompanyConfirmActivity.this).create();
                        View v = View.inflate(OpenCompanyConfirmActivity.this, R.layout.dialog_listview, null);
                        ListView listview = (ListView) v.findViewById(R.id.lv_listview);
                        listview.setAdapter(new StringListAdapter(list, OpenCompanyConfirmActivity.this, 4));
                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Branches are fetched per bank, so a new bank invalidates any
                                // branch chosen before.
                                selectedBank = bankList.get(position);
                                selectedBranchBank = null;
                                tv_kaihuZhiBank.setText("");
                                tv_kaihuBank.setText(selectedBank.getName());
                                dialog.dismiss();

                            }
                        });

                        dialog.setView(v);
                        dialog.show();
                    } else if (errorCode == 400) {
                        String errorMsg = jsonObj.getString("em");
                        ToastUtils.showToast(getApplicationContext(), errorMsg);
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

    /**
     * Branches are looked up by city and bank, so both must be chosen first; each missing one
     * stops the call with its own toast, the city being checked first.
     */
    public void loadBranchBankList() {
        if (city == null) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrkhss));
            return;
        }
        if (selectedBank == null) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrkhyh));
            return;
        }
        // level=2 with code set to the city's sa_code and bank set to the selected bank's bank
        // field.
        HttpRequest.get(this, AppConstants.cardBranchUrl + sessionId + "&level=2&code=" + city.getSa_code() + "&bank=" + selectedBank.getBank(), new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String t) {
                try {
                    JSONObject jsonObj = new JSONObject(t);
                    int errorCode = jsonObj.getInt("ec");
                    if (errorCode == 200) {
                        // Cleared on each successful reply so the dialog shows only the branches
                        // for the current city and bank.
                        branchBankList.clear();
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            KaihuBankListBean kaihuBankListBean = new Gson().fromJson(jsonArray.get(i).toString(), KaihuBankListBean.class);
                            branchBankList.add(kaihuBankListBean);
                        }
                        List<String> list = new ArrayList<String>();
                        for (int i = 0; i < branchBankList.size(); i++) {
                            list.add(branchBankList.get(i).getName());
                        }
                        final AlertDialog dialog = new AlertDialog.Builder(OpenCompanyConfirmActivity.this).create();
                        View v = View.inflate(OpenCompanyConfirmActivity.this, R.layout.dialog_listview, null);
                        ListView listview = (ListView) v.findViewById(R.id.lv_listview);
                        listview.setAdapter(new StringListAdapter(list, OpenCompanyConfirmActivity.this, 4));
                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The tapped position indexes branchBankList, which was built in
                                // the same order as the displayed names.
                                selectedBranchBank = branchBankList.get(position);
                                tv_kaihuZhiBank.setText(selectedBranchBank.getName());
                                dialog.dismiss();

                            }
                        });

                        dialog.setView(v);
                        dialog.show();
                    } else if (errorCode == 400) {
                        String errorMsg = jsonObj.getString("em");
                        ToastUtils.showToast(getApplicationContext(), errorMsg);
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

    /**
     * 店铺类型
     */
    public void loadIndustries(final int level, String fid) {
        // The level sets both the list that receives the results and the dialogLevel set
        // afterwards; any level other than 1 or 2 parses the data but keeps nothing.
        HttpRequest.get(this, AppConstants.shopCategoryUrl + sessionId + "&level=" + level + "&fid=" + fid, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String t) {
                try {
                    JSONObject jsonObj = new JSONObject(t);
                    int errorCode = jsonObj.getInt("ec");
                    if (errorCode == 200) {
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BankListBean bankListBean = new Gson().fromJson(jsonArray.get(i).toString(), BankListBean.class);
                            // Results are appended, so the target list holds everything added
                            // since it was last cleared.
                            if (level == 1) {
                                industryList.add(bankListBean);
                            } else if (level == 2) {
                                subIndustryList.add(bankListBean);
                            }
                        }
                        // Setting dialogLevel together with the adapter data keeps taps in the
                        // open dialog reading from the list that is shown.
                        if (level == 1) {
                            dialogLevel = 1;
                            bankAdapter.setData(industryList);
                        } else if (level == 2) {
                            dialogLevel = 2;
                            bankAdapter.setData(subIndustryList);
                        }

                    } else if (errorCode == 400) {
                        String errorMsg = jsonObj.getString("em");
                        ToastUtils.showToast(getApplicationContext(), errorMsg);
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

    private void submitCompany() {
        // Checks run in a fixed order (short name, account number, phone, category code, bank
        // name, city name, branch name) and the first failure shows its toast and stops.
        String sjc = et_jianShopName.getText().toString();
        if (sjc.equals("")) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrshjc));
            return;
        }
        String zh = et_bankNum.getText().toString();
        if (zh.equals("")) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsryhzh));
            return;
        }
        String phone = et_bankPhone.getText().toString();
        if (phone.equals("")) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsryhylsjh));
            return;
        }

        // A category whose code is empty counts as unselected, since the code is what gets sent.
        if (selectedSubIndustry == null || TextUtils.isEmpty(selectedSubIndustry.getCode())) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrdplx));
            return;
        }

        if (selectedBank == null || TextUtils.isEmpty(selectedBank.getName())) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrkhyh));
            return;
        }
        if (city == null || TextUtils.isEmpty(city.getSa_name())) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrkhss));
            return;
        }
        if (selectedBranchBank == null || TextUtils.isEmpty(selectedBranchBank.getName())) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrkhzh));
            return;
        }
        // The holder name is read from the label, so it reflects the choice made in initViews.
        String kahzhuti = tv_kahuzhuti.getText().toString();
        try {
            // Only the short name and holder name are URL-encoded; for example "A B" becomes
            // "A+B". If the encoding were refused, the raw text would be sent.
            sjc = URLEncoder.encode(sjc, "utf-8");
            kahzhuti = URLEncoder.encode(kahzhuti, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Selections feed industry_id, county, contact_no and bank_name, and the session is
        // appended after the endpoint constant like the other requests.
        HttpRequest.get(this, AppConstants.companyAuthStepTwoUrl + sessionId + "&short_name=" + sjc + "&bank_no=" + zh + "&card_account_name=" + kahzhuti + "&account_tel=" + phone + "&industry_id=" + selectedSubIndustry.getCode()
                + "&county=" + county.getSa_code() + "&contact_no=" + selectedBranchBank.getBank() + "&bank_name=" + selectedBank.getName() + "&account_type=" + accountType, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String t) {
                try {
                    JSONObject jsonObj = new JSONObject(t);
                    // em is read before ec, so a reply without em fails parsing and shows nothing,
                    // even with a 200 code.
                    String errorMsg = jsonObj.getString("em");
                    int errorCode = jsonObj.getInt("ec");
                    // Success returns RESULT_OK to the caller and closes this screen.
                    if (errorCode == 200) {
                        OpenCompanyConfirmActivity.this.setResult(RESULT_OK);
                        OpenCompanyConfirmActivity.this.finish();
                    }
                    // The server message is shown for every parsed reply, including after a
                    // successful finish.
                    ToastUtils.showToast(getApplicationContext(), errorMsg);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A transport failure shows a fixed network message instead of the server's text.
                super.onFailure(errorCode, msg);
                ToastUtils.showToast(OpenCompanyConfirmActivity.this, "请检查网络");
            }

            @Override
            public void onStart() {
                super.onStart();
                // Clicks are blocked while the request runs to avoid duplicate submissions, and a
                // progress dialog is shown.
                btn_confirm.setClickable(false);
                CommonUtils.showProgressDialog("请稍候...", OpenCompanyConfirmActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, restoring the button and closing the progress
                // dialog opened in onStart.
                btn_confirm.setClickable(true);
                CommonUtils.dismissProgressDialog();
            }
        });
    }
}
