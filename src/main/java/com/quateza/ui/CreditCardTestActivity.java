/*
 * Runs a credit card assessment form: it fills the name, ID and card fields from the stored person
 * record and from intent extras, loads fee texts and a detail list, and loads the user's bound
 * cards for a drop-down chooser. Tapping the get-code view first checks the card number on the
 * server; submitCardInfo then sends the holder's details and keeps the returned order number in
 * orderNo, while a 60-second countdown blocks resends. The search button sends the SMS code with
 * orderNo; on success it opens a confirmation screen for a result, and when that screen returns
 * RESULT_OK this one passes RESULT_OK back and closes. The shared fields cardType, selectedCard
 * and inputMode record where the card and ID came from and decide what submitCardInfo sends.
 */
package com.quateza.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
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
import com.quateza.adapter.StringListAdapter;
import com.quateza.bean.CreditBean;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.IdCardUtil;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomPopWindow;
import com.quateza.views.MyListview;
import com.quateza.views.ProgressLinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信用卡测评
 */
public class CreditCardTestActivity extends BaseWhiteActivity implements View.OnClickListener {
    private ProgressLinearLayout progressLayout;
    private ImageView backImage;
    private TextView titleText, rightText, getCodeText, agreementText, moneyNameText, searchMoneyText, searchInfoTitleText;
    private EditText nameEdit, idNumEdit, bankNumEdit, bankPhoneEdit, phoneCodeEdit;
    private Button searchButton;
    private MyListview searchInfoList;
    private CheckBox agreementCheck;
    private StringListAdapter searchAdapter;
    private ImageView bankChooseImage;
    /**
     * Read from preferences in onCreate. Every request URL is built by appending it right after a
     * constant from AppConstants, followed by further & parameters.
     */
    private String sessionId = "";
    /**
     * Filled by loadFeeInfo and shown through searchAdapter, which wraps this same list object, so
     * adding rows here and notifying the adapter is enough to refresh the view.
     */
    private List<String> detailList = new ArrayList<>();
    /**
     * The user's bound cards from loadCreditCards. The chooser popup builds its rows in this
     * list's order, so a clicked row position indexes straight back into it.
     */
    private List<CreditBean> creditBeans = new ArrayList<>();
    /**
     * Counts down 60 s with 1 s ticks. It is started only after submitCardInfo gets ec 200, and
     * cancelled in onDestroy.
     */
    private SendCodeTimer codeTimer = new SendCodeTimer(60000, 1000);
    /**
     * Card last picked in the chooser. The text watcher compares the field against it, and
     * submitCardInfo reads its bank name while cardType is 1.
     */
    private CreditBean selectedCard = null;
    private PersonDBManager personDbManager = null;
    /**
     * Empty until submitCardInfo succeeds; submitVerifyCode refuses to send while it is still
     * empty.
     */
    private String orderNo = "";
    /**
     * 1 while the bank number field holds exactly the chosen card, 2 for any typed, edited or
     * extra-supplied number; sent to the server as card_type.
     */
    private int cardType = 2;
    /**
     * Loaded in initViews. Besides prefilling the fields, submitCardInfo uses it to swap the
     * masked ID shown in the field for the real ID number.
     */
    private PersonBean person = null;
    /**
     * Request code for the confirmation screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_CONFIRM = 105;
    /**
     * Set to 2 only when the idNum extra is non-empty; then submitCardInfo takes the ID, card
     * number and bank name from the extras instead of the fields.
     */
    private int inputMode = 1;// 1直接输入，2从前面部分带入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditcard);
        personDbManager = CommonUtils.getPersonDBManager(this);
        sessionId = PrefUtils.getString(CreditCardTestActivity.this, "session");
        initViews();
        // Both loads append sessionId and write into views from initViews, so they must run after
        // both are set up.
        loadFeeInfo();
        loadCreditCards();
    }

    private void initViews() {
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);
        backImage = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        rightText = (TextView) findViewById(R.id.top_right);
        bankChooseImage = (ImageView) findViewById(R.id.img_chooseBank);
        getCodeText = (TextView) findViewById(R.id.tv_getCode);
        agreementText = (TextView) findViewById(R.id.tv_xieyi);
        moneyNameText = (TextView) findViewById(R.id.tv_moneyName);
        searchButton = (Button) findViewById(R.id.btn_search);
        nameEdit = (EditText) findViewById(R.id.et_name);
        idNumEdit = (EditText) findViewById(R.id.et_idNum);
        bankNumEdit = (EditText) findViewById(R.id.et_bankNum);
        bankPhoneEdit = (EditText) findViewById(R.id.et_bankPhone);
        phoneCodeEdit = (EditText) findViewById(R.id.et_phoneCode);
        String title = getIntent().getStringExtra("title");
        // A non-empty title extra overrides the default title text.
        if (title == null || title.equals("")) {
            titleText.setText(R.string.creditcard_title);
        } else {
            titleText.setText(title);
        }
        backImage.setOnClickListener(this);
        rightText.setOnClickListener(this);
        bankChooseImage.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        searchMoneyText = (TextView) findViewById(R.id.tv_searchMoney);
        searchInfoTitleText = (TextView) findViewById(R.id.tv_searchInfoTitle);
        searchInfoList = (MyListview) findViewById(R.id.lv_searchInfo);
        agreementCheck = (CheckBox) findViewById(R.id.cb_xieyi);
        //获取个人信息
        person = personDbManager.getPerson();
        String name = getIntent().getStringExtra("name");
        String idNum = getIntent().getStringExtra("idNum");
        String cardNum = getIntent().getStringExtra("cardNum");
        String showIdNum = getIntent().getStringExtra("showIdNum");
        String showCardNum = getIntent().getStringExtra("showCardNum");
        String phone = getIntent().getStringExtra("phone");
        // Fields start with the stored real name and masked ID; any non-empty extra below replaces
        // the text and locks that field.
        nameEdit.setText(person.getU_real_name());
        idNumEdit.setText(person.getU_hide_idCard());
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
            nameEdit.setEnabled(false);
        }
        if (!TextUtils.isEmpty(idNum)) {
            // Only the idNum extra switches inputMode. The field shows the masked showIdNum while
            // the real number stays in the extra for submitCardInfo.
            inputMode = 2;
            idNumEdit.setText(showIdNum);
            idNumEdit.setEnabled(false);
        }
        if (!TextUtils.isEmpty(cardNum)) {
            // With a card extra the masked number is shown and the chooser stops reacting. This
            // setText fires the watcher, which leaves cardType at 2.
            bankNumEdit.setText(showCardNum);
            bankNumEdit.setEnabled(false);
            bankChooseImage.setClickable(false);
        }
        if (!TextUtils.isEmpty(phone)) {
            bankPhoneEdit.setText(phone);
        }

        // The agreement box gates the search button through clickability and background. The
        // listener runs only on later changes, not at setup.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    searchButton.setClickable(true);
                    searchButton.setBackgroundResource(R.drawable.btn_shape);
                } else {
                    searchButton.setClickable(false);
                    searchButton.setBackgroundResource(R.drawable.btn_shape_se);
                }
            }
        });
        bankNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // cardType stays 1 only if it was 1 and the text still equals the chosen card.
                // Example: deleting one digit from a picked card drops it to 2, and typing the
                // digit back does not restore 1, because from 2 every branch yields 2.
                String newCard = s.toString();
                if (cardType == 1 && selectedCard != null) {
                    if (selectedCard.getCard().equals(newCard)) {
                        cardType = 1;
                    } else {
                        cardType = 2;
                    }
                } else {
                    cardType = 2;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                this.finish();
                break;
            case R.id.top_right:
                // The label of this top-right text comes from fee_type_three in loadFeeInfo.
                Intent intent = new Intent(this, HistortyActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_getCode:
                sendVerifyCode();
                break;
            case R.id.btn_search:
                submitVerifyCode();
                break;
            case R.id.tv_xieyi:
                Intent intent2 = new Intent(getApplicationContext(), WebPageModuleActivity.class);
                intent2.putExtra("type", "artical-detail");
                intent2.putExtra("version", AppConstants.appVersion);
                intent2.putExtra("platform", "android");
                intent2.putExtra("article_type", 9);
                startActivity(intent2);
                break;
            case R.id.img_chooseBank:
                // An empty card list, whether the load is still pending, has failed or returned no
                // cards, only triggers a reload and shows nothing; the user has to tap again once
                // the cards have arrived.
                if (creditBeans.size() == 0) {
                    loadCreditCards();
                    return;
                }
                List<String> items = new ArrayList<>();
                for (int i = 0; i < creditBeans.size(); i++) {
                    // Each row joins the bank name and card number with a separator, in
                    // creditBeans order.
                    items.add(creditBeans.get(i).getBankName() + "　" + creditBeans.get(i).getCard());
                }
                View layout = View.inflate(this, R.layout.dialog_listview_test, null);
                ListView cardListview = (ListView) layout.findViewById(R.id.lv_listview);
                cardListview.setAdapter(new StringListAdapter(items, this, 2));
                // The popup is 240 dp wide and is anchored below the card field, shifted 30 px to
                // the left.
                final CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                        .size(DensityUtils.dip2px(this, 240.0F), ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setView(layout)
                        .setOutsideTouchable(false)
                        .create()
                        .showAsDropDown(bankNumEdit, -30, 0);
                cardListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // cardType and selectedCard are set before setText because the watcher
                        // fires inside setText and compares the new text with selectedCard; this
                        // order makes it keep cardType at 1.
                        cardType = 1;
                        selectedCard = creditBeans.get(position);
                        bankNumEdit.setText(selectedCard.getCard());
                        // Also replaces the phone field with the phone stored for that card,
                        // overwriting anything typed.
                        bankPhoneEdit.setText(selectedCard.getUphone());
                        if (popWindow != null) {
                            popWindow.dismiss();
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result closes this form; any other result leaves it open for another
        // try.
        if (requestCode == REQUEST_CODE_CONFIRM && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops ticks that would otherwise keep updating getCodeText after the activity is gone.
        codeTimer.cancel();
        super.onDestroy();
    }

    /**
     * 提交验证码(确认提交按钮上)
     */
    public void submitVerifyCode() {
        // Checks run in order: a non-empty code first, then an orderNo from an earlier successful
        // send-code step.
        String submitCode = phoneCodeEdit.getText().toString();
        if (submitCode.equals("")) {
            ToastUtils.showToast(getApplicationContext(), R.string.creditcard_yanzhengmasr);
            return;
        }
        if (orderNo.equals("")) {
            ToastUtils.showToast(getApplicationContext(), R.string.creditcard_yanzhengmahq);
            return;
        }
        String url = AppConstants.evaluationSubmitUrl + sessionId + "&code=" + submitCode + "&orderNo=" + orderNo;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String t) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(t);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // On ec 200 the data object goes on as a JSON string together with the current
                    // fee name label. The em toast below is shown for every ec, success included.
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        Intent intent3 = new Intent(CreditCardTestActivity.this, SearchConfrimActivity.class);
                        intent3.putExtra("data", data.toString());
                        intent3.putExtra("moneyName", moneyNameText.getText().toString());
                        startActivityForResult(intent3, REQUEST_CODE_CONFIRM);
                    }
                    ToastUtils.showToast(getApplicationContext(), em);
                } catch (JSONException e) {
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
                // The button is disabled while the request runs to block double submits; onFinish
                // restores its clickability and normal background.
                searchButton.setClickable(false);
                searchButton.setBackgroundResource(R.drawable.btn_shape_se);
                CommonUtils.showProgressDialog("请稍候...", CreditCardTestActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                searchButton.setClickable(true);
                searchButton.setBackgroundResource(R.drawable.btn_shape);
                CommonUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * 加载测评金额信息
     */
    public void loadFeeInfo() {
        // On ec 200 this fills the fee amount, info title, fee name label, search button text and
        // top-right text, and adds the detail rows; other ec values leave the labels untouched.
        HttpRequest.get(this, AppConstants.evaluationArticleUrl + sessionId, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String t) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(t);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String searchMoney = data.getString("fee");
                        String infoTitle = data.getString("title");
                        String moneyName = data.getString("fee_type_one");
                        String searchButtonText = data.getString("fee_type_two");
                        String topText = data.getString("fee_type_three");
                        JSONArray detailArr = data.getJSONArray("detail");
                        // Rows are added to detailList, which an existing adapter already wraps,
                        // so later calls only need notifyDataSetChanged.
                        for (int i = 0; i < detailArr.length(); i++) {
                            detailList.add(detailArr.getString(i));
                        }
                        moneyNameText.setText(moneyName);
                        searchButton.setText(searchButtonText);
                        rightText.setText(topText);
                        searchMoneyText.setText(searchMoney);
                        searchInfoTitleText.setText(infoTitle);
                        if (searchAdapter == null) {
                            searchAdapter = new StringListAdapter(detailList, CreditCardTestActivity.this, 3);
                            searchInfoList.setAdapter(searchAdapter);
                        } else {
                            searchAdapter.notifyDataSetChanged();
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

            @Override
            public void onStart() {
                super.onStart();
                // The loading view covers the request and is hidden again in onFinish.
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
     * 加载信用卡列表
     */
    public void loadCreditCards() {
        HttpRequest.get(this, AppConstants.bindListCopyUrl + sessionId, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String t) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(t);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        // Clearing before refilling stops reloads triggered from the chooser from
                        // adding duplicate cards; a non-200 reply keeps the previous list.
                        creditBeans.clear();
                        JSONArray dataArr = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArr.length(); i++) {
                            // Each element is turned back into a JSON string and mapped by Gson
                            // onto a CreditBean.
                            CreditBean creditBean = new Gson().fromJson(dataArr.get(i).toString(), CreditBean.class);
                            creditBeans.add(creditBean);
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

    /**
     * 发送信用卡情况验证码
     **/
    private void sendVerifyCode() {
        // Only checks that the card field is non-empty; when it is empty, a toast appears and no
        // request is sent.
        String bandCard = bankNumEdit.getText().toString();
        if (bandCard.equals("")) {
            ToastUtils.showToast(getApplicationContext(), R.string.creditcard_banknumsr);
            return;
        }
        // First step of getting a code: the server checks the card, and its reply decides whether
        // submitCardInfo runs.
        String url = AppConstants.evaluationLateUrl + sessionId + "&bankCard=" + bandCard;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String t) {
                // The view is re-enabled as soon as any reply arrives; if submitCardInfo runs, its
                // own onStart disables it again.
                getCodeText.setClickable(true);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(t);
                    String em = jsonObject.getString("em");
                    // ec 200 continues straight away, 204 asks the user with em as the message,
                    // and 400 only shows em; any other code ends here with the view clickable.
                    if (jsonObject.getInt("ec") == 200) {
                        submitCardInfo();
                    } else if (jsonObject.getInt("ec") == 204) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CreditCardTestActivity.this);
                        builder.setTitle("是否继续？");
                        builder.setMessage(em);
                        // The dialog cannot be cancelled, so the user has to choose one button:
                        // yes continues to submitCardInfo, no re-enables the get-code view.
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.shi, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitCardInfo();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(R.string.fou, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getCodeText.setClickable(true);
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else if (jsonObject.getInt("ec") == 400) {
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // A network failure restores the get-code view to clickable with the main-color
                // look.
                getCodeText.setClickable(true);
                getCodeText.setTextColor(getResources().getColor(R.color.maincolor));
                getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                ToastUtils.showToast(getApplicationContext(), "请检查网络");
            }

            @Override
            public void onStart() {
                super.onStart();
                getCodeText.setClickable(false);
            }
        });
    }

    /**
     * 提交信用卡信息
     **/
    private void submitCardInfo() {
        // Validates name, ID, card and phone in that order. The first failure shows a toast and
        // returns without a request, leaving the get-code view clickable as sendVerifyCode left
        // it.
        String name = nameEdit.getText().toString();
        if (name.equals("")) {
            ToastUtils.showToast(getApplicationContext(), R.string.creditcard_namesr);
            return;
        }
        String id_num = idNumEdit.getText().toString();
        // With inputMode 2 the ID comes from the idNum extra, not from the field that shows the
        // masked number.
        if (inputMode == 2) {
            id_num = getIntent().getStringExtra("idNum");
        } else {
            // If the field still holds the masked ID from the person record, it is taken as
            // unchanged and the real ID from the record is sent; any other text must pass
            // IdCardUtil.validate.
            if (id_num.equals(person.getU_hide_idCard())) {
                id_num = person.getU_id_number();
            } else {
                String result = IdCardUtil.validate(id_num);
                // validate returns an empty string for a valid number. Any other result rejects
                // the input.
                if (!result.equals("")) {
                    ToastUtils.showToast(getApplicationContext(), R.string.creditcard_duiidnumsr);
                    return;
                }
            }
        }
        String bankNum = bankNumEdit.getText().toString();
        // With inputMode 2 the cardNum extra replaces the field text and the empty check is
        // skipped.
        if (inputMode == 2) {
            bankNum = getIntent().getStringExtra("cardNum");
        } else {
            if (bankNum.equals("")) {
                ToastUtils.showToast(getApplicationContext(), R.string.creditcard_banknumsr);
                return;
            }
        }
        String phone = bankPhoneEdit.getText().toString();
        if (phone.equals("")) {
            ToastUtils.showToast(getApplicationContext(), R.string.creditcard_bankphonesr);
            return;
        }
        // The bank name is known only for a chosen card (cardType 1) or from the bankName extra in
        // mode 2, and the extra wins; a typed card sends an empty name.
        String bankName = "";
        if (cardType == 1) {//老卡
            bankName = selectedCard.getBankName();
        }
        if (inputMode == 2) {
            bankName = getIntent().getStringExtra("bankName");
        }
        try {
            // Name and bank name are URL-encoded as UTF-8 so non-ASCII text survives in the query
            // string; the other parameters are appended as they are.
            name = URLEncoder.encode(name, "utf-8");
            bankName = URLEncoder.encode(bankName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = AppConstants.evaluationSendCodeUrl + sessionId + "&phone=" + phone + "&bankCard=" + bankNum +
                "&bankName=" + bankName + "&card_type=" + cardType + "&idNumber=" + id_num + "&name=" + name;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResponse((String) t);
            }

            protected void handleResponse(String t) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(t);
                    String em = jsonObject.getString("em");
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        // The data string is the order number that submitVerifyCode sends later;
                        // starting the countdown keeps the get-code view disabled for 60 s.
                        orderNo = jsonObject.getString("data");
                        codeTimer.start();
                    } else if (ec == 400) {
                        // Any non-200 reply restores the get-code view so the user can retry; the
                        // em toast below is shown for every reply that parses.
                        getCodeText.setClickable(true);
                        getCodeText.setTextColor(getResources().getColor(R.color.maincolor));
                        getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                    } else {
                        getCodeText.setClickable(true);
                        getCodeText.setTextColor(getResources().getColor(R.color.maincolor));
                        getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                    }
                    ToastUtils.showToast(getApplicationContext(), em);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that does not parse is handled the same way as a network failure.
                    getCodeText.setClickable(true);
                    getCodeText.setTextColor(getResources().getColor(R.color.maincolor));
                    getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                    ToastUtils.showToast(getApplicationContext(), "请检查网络");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                getCodeText.setClickable(true);
                getCodeText.setTextColor(getResources().getColor(R.color.maincolor));
                getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
                ToastUtils.showToast(getApplicationContext(), "请检查网络");
            }

            @Override
            public void onStart() {
                super.onStart();
                getCodeText.setClickable(false);
            }
        });
    }

    /**
     * Drives the get-code label during the resend wait; as an inner class it reaches the
     * activity's views and resources.
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the label, clickability and main-color look come back so a
            // new code can be requested.
            getCodeText.setText("获取验证码");
            getCodeText.setClickable(true);
            getCodeText.setTextColor(getResources().getColor(R.color.maincolor));
            getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_maincolor);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick shows whole seconds left, for example 45300 ms gives 45, and applies the
            // grey look; clickability is switched off again on every tick.
            getCodeText.setClickable(false);
            getCodeText.setText(millisUntilFinished / 1000 + "s后重发");
            getCodeText.setTextColor(getResources().getColor(R.color.fra_textcolor_gray));
            getCodeText.setBackgroundResource(R.drawable.rect_biangkuang_gray2);
        }
    }
}
