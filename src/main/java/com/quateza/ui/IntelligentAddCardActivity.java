/*
 * Collects a credit card's details (holder name, ID number, card number, bank, phone, limit,
 * usage-time option and bill day) and submits them to the server as one GET request built from the
 * session token. onCreate reads the session, wires the views, then sends two requests in parallel:
 * one prefills and possibly locks the holder fields, and one fills the usage-time options. The
 * bank name comes from a server lookup triggered while typing the card number, or from a picker
 * screen. The card number can come from a scan screen. Submission happens only after a confirm
 * dialog, and a successful reply returns RESULT_OK to the caller.
 */
package com.quateza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.adapter.StringListAdapter;
import com.quateza.bean.BankListBean;
import com.quateza.bean.TimeBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligentAddCardActivity extends BaseWhiteActivity implements View.OnClickListener {

    private ImageView backView;
    private TextView titleView;
    private EditText nameEdit;
    private EditText idNumEdit;
    private TextView bankNameView;
    private TextView bankTimeView;
    private TextView bankDateView;
    private EditText bankNumEdit;
    private EditText bankPhoneEdit;
    private EditText bankMoneyEdit;
    private ImageView takeBankView;

    private Button confirmButton;
    private LinearLayout bankNameLayout;
    private LinearLayout bankTimeLayout;
    private LinearLayout bankDateLayout;

    /**
     * Read once in onCreate and appended to every request URL, so each endpoint constant is
     * expected to end where the session value belongs.
     */
    private String session;
    /**
     * Empty until the user picks a row in the time dialog; submitBankCard refuses to send while it
     * is still empty.
     */
    private String useTimeId = "";
    private List<TimeBean> timeList = new ArrayList<>();
    private List<String> dayList = new ArrayList<>();
    /**
     * 0 means no bill day chosen yet; a pick in showDayDialog sets it to 1..28.
     */
    private int billDay = 0;

    /**
     * 1 means the server supplied the holder's name and ID: the fields are disabled and sent
     * empty. 2 means the user must fill them in. It stays 1 until loadUserInfo's reply overwrites
     * it.
     */
    private int editStatus = 1;
    private String idNum = "";
    /**
     * Request codes that onActivityResult uses to tell the scan result from the bank-picker
     * result.
     */
    private final int scanRequestCode = 105;
    private final int bankNameRequestCode = 106;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligentaddcard);
        session = PrefUtils.getString(this, "session");
        initViews();
        // Both requests run asynchronously and in parallel; their callbacks write into views and
        // fields that initViews must already have set.
        loadUserInfo();
        loadTimeOptions();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);

        titleView.setText(R.string.addcard_title);
        backView.setOnClickListener(this);

        nameEdit = (EditText) findViewById(R.id.et_name);
        idNumEdit = (EditText) findViewById(R.id.et_idNum);

        bankNameView = (TextView) findViewById(R.id.tv_bankName);
        bankTimeView = (TextView) findViewById(R.id.tv_bankTime);
        bankDateView = (TextView) findViewById(R.id.tv_bankDate);

        bankNumEdit = (EditText) findViewById(R.id.et_bankNum);
        bankPhoneEdit = (EditText) findViewById(R.id.et_bankPhone);
        bankMoneyEdit = (EditText) findViewById(R.id.et_bankMoney);
        takeBankView = (ImageView) findViewById(R.id.img_takeBank);

        bankNameLayout = (LinearLayout) findViewById(R.id.ll_bankName);
        bankTimeLayout = (LinearLayout) findViewById(R.id.ll_bankTime);
        bankDateLayout = (LinearLayout) findViewById(R.id.ll_bankDate);

        confirmButton = (Button) findViewById(R.id.btn_confirm);

        takeBankView.setOnClickListener(this);
        bankNameLayout.setOnClickListener(this);
        bankTimeLayout.setOnClickListener(this);
        bankDateLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Builds 28 labels, "每月1号" through "每月28号"; a label's index plus one is the bill day it
        // stands for.
        for (int i = 1; i < 29; i++) {
            dayList.add("每月" + i + "号");
        }

        bankNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every text change longer than six characters, while the bank name is still
                // empty, sends a lookup. Once a reply fills the name, further typing sends none.
                // Shortening the number to six or fewer clears the name, so the next longer number
                // is looked up again. Text set by code, such as a scan result, triggers this too.
                String bankString = s.toString();
                if (bankString.length() > 6) {
                    if(bankNameView.getText().toString().equals("")){
                        queryBankName(bankString);
                    }
                } else {
                    bankNameView.setText("");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
            case R.id.img_takeBank:
                // The extra "code" = 4 is passed to ScanBankActivity unchanged; its meaning is
                // defined there.
                Intent intent = new Intent(this, ScanBankActivity.class);
                intent.putExtra("code", 4);
                startActivityForResult(intent, scanRequestCode);
                break;
            case R.id.ll_bankName:
                Intent bIntent = new Intent(getApplicationContext(), IntelligentBankNameActivity.class);
                startActivityForResult(bIntent, bankNameRequestCode);
                break;
            case R.id.ll_bankTime:
                showTimeDialog();
                break;
            case R.id.ll_bankDate:
                showDayDialog();
                break;
            case R.id.btn_confirm:
                // submitBankCard runs only from the dialog's confirm callback, so validation and
                // sending start after the user agrees.
                CommonUtils.showConfirmDialog(IntelligentAddCardActivity.this, "提示", "确认提交信息?", new Runnable() {
                    @Override
                    public void run() {
                        //点击了确定之后的回调处理
                        submitBankCard();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 处理返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 获取InputMethodManager，隐藏软键盘
            InputMethodManager manager = ((InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            // Hides the soft keyboard first so it does not stay on screen after the activity
            // closes.
            if (this.getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            IntelligentAddCardActivity.this.finish();
            // Returning true consumes the back key, so the default handling is skipped.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case scanRequestCode:
                if (data != null) {
                    // The scanner returns the recognised characters as a char array. Only single
                    // characters that are digits are kept, so "6222 0200" becomes "62220200".
                    // Setting the text then fires the card-number watcher.
                    char[] c = data.getCharArrayExtra("StringR");
                    String num = "";
                    for (int i = 0; i < c.length; i++) {
                        if (isDigits(String.valueOf(c[i]))) {
                            num += c[i];
                        }
                    }
                    num = num.replace(" ", "");
                    bankNumEdit.setText(num);
                }
                break;

            case bankNameRequestCode:
                // The picker's result replaces whatever name the automatic lookup filled in, and a
                // non-empty name stops further lookups.
                if (resultCode == Activity.RESULT_OK) {
                    BankListBean bankListBean = (BankListBean) data.getSerializableExtra("bankListBean");
                    bankNameView.setText(bankListBean.getName());
                }
                break;
        }
    }

    /**
     * 利用正则表达式判断字符串是否是数字
     *
     * @param str str
     * @return true是，false否
     */
    public boolean isDigits(String str) {
        // Called with one character at a time from onActivityResult, so it is true for "0" through
        // "9" and false for any other single character.
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    private void showTimeDialog() {

        // With no options loaded yet, this tap only starts the request and shows no dialog; the
        // user must tap again once the reply has filled timeList.
        if (timeList.size() == 0) {
            loadTimeOptions();
            return;
        }

        final List<String> times = new ArrayList<>();
        for (int i = 0; i < timeList.size(); i++) {
            times.add(timeList.get(i).getTime());
        }

        final AlertDialog dialog = new AlertDialog.Builder(
                this).create();
        final View view = View.inflate(this, R.layout.dialog_listview,
                null);

        ListView listView = (ListView) view
                .findViewById(R.id.lv_listview);
        StringListAdapter bankNameAdapter = new StringListAdapter(
                times, getApplicationContext(),5);
        listView.setAdapter(bankNameAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row position indexes timeList directly, because the times list was built
                // from it in the same order.
                useTimeId = timeList.get(position).getId();
                bankTimeView.setText(timeList.get(position).getTime());
                dialog.dismiss();
            }
        });

        dialog.setView(view);
        dialog.show();

    }

    private void showDayDialog() {

        final List<String> dayStrings = new ArrayList<>();
        for (int i = 0; i < dayList.size(); i++) {
            dayStrings.add(dayList.get(i));
        }

        final AlertDialog dialog = new AlertDialog.Builder(
                this).create();
        final View view = View.inflate(this, R.layout.dialog_listview,
                null);

        ListView listView = (ListView) view
                .findViewById(R.id.lv_listview);
        StringListAdapter bankNameAdapter = new StringListAdapter(
                dayStrings, getApplicationContext(),5);
        listView.setAdapter(bankNameAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is the "每月1号" label, so position 14 gives billDay 15.
                billDay = position + 1;
                bankDateView.setText(dayList.get(position));
                dialog.dismiss();
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    public void loadUserInfo(){
        // A reply with an ec other than 200, or one that fails to parse, leaves the fields empty
        // and editable, and leaves editStatus at 1.
        HttpRequest.get(this, AppConstants.scEnterAddCreditCardUrl + session, new BaseHttpRequestCallback() {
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
                    if (ret == 200) {
                        JSONObject jObject = jsonObject.getJSONObject("data");
                        String userName = jObject.getString("name");
                        idNum = jObject.getString("idNum");

                        editStatus = jObject.getInt("editStatus");

                        nameEdit.setText(userName);
                        idNumEdit.setText(idNum);

                        // For editStatus 2 the fields stay editable, and submitBankCard then
                        // requires both to be non-empty.
                        if (editStatus == 1) {
                            nameEdit.setEnabled(false);
                            idNumEdit.setEnabled(false);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        });
    }

    public void loadTimeOptions(){
        HttpRequest.get(this, AppConstants.scCardUseTimeConfigUrl+session, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResult((String)t);
            }

            protected void handleResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.getInt("ec");
                    if(ret == 200){
                        // The list is cleared only on a 200 reply, so a failed reload keeps the
                        // previous options. Each array element is converted by Gson into a
                        // TimeBean.
                        timeList.clear();
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            TimeBean b = new Gson().fromJson(dataArray.get(i).toString(), TimeBean.class);
                            timeList.add(b);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    public void queryBankName(String card) {
        // The card number is appended as typed; type=2 is sent unchanged on every lookup.
        HttpRequest.get(this, AppConstants.bankInfoCopyUrl+session+"&card="+card+"&type=2", new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResult((String)t);
            }

            protected void handleResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.getInt("ec");
                    // On success, the non-empty name stops the watcher from sending more lookups;
                    // otherwise the server's "em" message is shown.
                    if (ret == 200) {
                        JSONObject jObject = jsonObject.getJSONObject("data");
                        BankListBean b = new Gson().fromJson(jObject.toString(), BankListBean.class);
                        bankNameView.setText(b.getName());
                    } else {
                        ToastUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }
        });
    }

    public void submitBankCard() {

        // The holder fields are checked only when they are editable. Checks run in the order of
        // the form, and only the first missing value is reported before returning.
        if (editStatus == 2) {
            if(nameEdit.getText().toString().equals("")){
                ToastUtils.showToast(getApplicationContext(), R.string.addcard_qtxckrm);
                return;
            }

            if(idNumEdit.getText().toString().equals("")){
                ToastUtils.showToast(getApplicationContext(), R.string.addcard_qtxsfzh);
                return;
            }

        }

        String cardNum = bankNumEdit.getText().toString();
        if(cardNum.equals("")){
            ToastUtils.showToast(getApplicationContext(), R.string.addcard_qtxyhkh);
            return;
        }

        String bankName = bankNameView.getText().toString();
        if(bankName.equals("")){
            ToastUtils.showToast(getApplicationContext(), R.string.addcard_qxzyhmc);
            return;
        }

        String phone = bankPhoneEdit.getText().toString();
        if(phone.equals("")){
            ToastUtils.showToast(getApplicationContext(), R.string.addcard_qyhkylsjh);
            return;
        }

        String amount = bankMoneyEdit.getText().toString();
        if(amount.equals("")){
            ToastUtils.showToast(getApplicationContext(), R.string.addcard_qxyked);
            return;
        }

        if(useTimeId.equals("")){
            ToastUtils.showToast(getApplicationContext(), R.string.addcard_qxzyksj);
            return;
        }

        if(billDay == 0){
            ToastUtils.showToast(getApplicationContext(), R.string.addcard_qxzkzdr);
            return;
        }

        String name = nameEdit.getText().toString();
        // These locals are read from the edit fields, not from the idNum field filled by
        // loadUserInfo.
        String idNum = idNumEdit.getText().toString();

        // With locked holder data, empty name and ID are sent and editStatus 1 is sent alongside
        // them.
        if(editStatus == 1){
            name = "";
            idNum = "";
        }

        // Each user-entered value is URL-encoded as UTF-8 so that Chinese text, spaces or '&'
        // cannot break the query string. useTimeId comes from the server and billDay is a number,
        // so neither is encoded.
        try {
            name = URLEncoder.encode(name, "utf-8");
            bankName = URLEncoder.encode(bankName, "utf-8");
            cardNum = URLEncoder.encode(cardNum, "utf-8");
            phone = URLEncoder.encode(phone, "utf-8");
            amount = URLEncoder.encode(amount, "utf-8");
            idNum = URLEncoder.encode(idNum, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The result looks like base + session +
        // "&cardNum=...&bankName=...&amount=...&useTimeId=...&billDay=15&phone=...&name=...&idNum=...&editStatus=1".
        String url = AppConstants.scAddCreditCardUrl + session + "&cardNum=" +
                cardNum + "&bankName=" + bankName + "&amount=" + amount + "&useTimeId="
                + useTimeId + "&billDay=" + billDay + "&phone=" + phone + "&name=" + name + "&idNum=" + idNum + "&editStatus=" + editStatus;

        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                handleResult((String)t);
            }

            protected void handleResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.getInt("ec");
                    String message = jsonObject.getString("em");
                    // The server's "em" message is shown whether the request succeeded or not; on
                    // success the caller receives RESULT_OK before the screen closes.
                    if (ret == 200) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    ToastUtils.showToast(getApplicationContext(), message);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The button is disabled for the length of the request so a second tap cannot send
                // the card twice; onFinish re-enables it.
                confirmButton.setClickable(false);
                confirmButton.setBackgroundResource(R.drawable.btn_shape_se);
                CommonUtils.showProgressDialog("请稍候...", IntelligentAddCardActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Restores the button and closes the progress dialog once the request completes,
                // whatever its outcome.
                confirmButton.setClickable(true);
                confirmButton.setBackgroundResource(R.drawable.btn_shape);
                CommonUtils.dismissProgressDialog();
            }
        });
    }


}
