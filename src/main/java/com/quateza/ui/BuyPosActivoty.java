/*
 * Runs a device order form: on creation it reads the saved session, wires the views, then starts
 * two independent requests, one filling the buyer's name, phone and a selectable row of devices,
 * the other filling the list of payment methods, each preselecting its first entry. The address
 * picker returns province, city and district through an activity result. Submitting validates the
 * form and sends everything in one GET query. The response is routed by the chosen payment
 * method's id to the Alipay SDK, the WeChat SDK, an in-app web page or an external browser, and
 * Alipay or web-page success sets RESULT_OK and closes the screen.
 */
package com.quateza.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quateza.adapter.PosChooseAdapter;
import com.quateza.adapter.ZhifuTypeAdapter;
import com.quateza.bean.AddressBean;
import com.quateza.bean.PosChooseBean;
import com.quateza.bean.ZhifuTypeBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.MyListview;
import com.quateza.views.ProgressLinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyPosActivoty extends BaseWhiteActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleText;
    private EditText nameEdit, phoneEdit, addressEdit;
    private MyListview zhifuListView;
    private TextView addressText, zhifuText, moneyText;
    private LinearLayout addressLayout, applyPosLayout;
    /**
     * Session token read from preferences in onCreate and appended directly after each endpoint
     * constant to form every request URL.
     */
    private String session;
    private GridView posGridView;
    /**
     * Device options parsed from the user-info response; the grid adapter holds this same list, so
     * check flags changed here appear after notifyDataSetChanged.
     */
    private List<PosChooseBean> posChooseList = new ArrayList<>();
    private List<ZhifuTypeBean> zhifuTypeList = new ArrayList<>();
    private PosChooseAdapter posAdapter = null;
    /**
     * Set together from the address picker's result under request code 686; null until the user
     * picks an address.
     */
    private AddressBean provinceBean = null, cityBean = null, countryBean = null;
    /**
     * Current device and payment choices; each starts as the first entry its request returns and
     * is replaced by grid or list taps. selectedPos stays null when no devices come back.
     */
    private PosChooseBean selectedPos = null;
    private ZhifuTypeBean selectedZhifu = null;
    private ZhifuTypeAdapter zhifuAdapter = null;
    /**
     * Request code for the web payment page opened for payment type 3; its RESULT_OK closes this
     * screen with RESULT_OK too.
     */
    private final int payRequestCode = 1000;
    /**
     * Always two decimals and at least one integer digit: "1280" shows as 1280.00 and ".5" as 0.50
     * before the yuan sign is appended.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("##0.00");
    private ProgressLinearLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyposagain);

        session = PrefUtils.getString(BuyPosActivoty.this, "session");

        initViews();

        // The two loads run in parallel with no ordering between them; each callback fills only
        // its own list and adapter.
        loadUserInfo();

        loadPayTypes();
    }

    private void initViews() {
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);

        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        applyPosLayout = (LinearLayout) findViewById(R.id.ll_applypos);
        zhifuListView = (MyListview) findViewById(R.id.lv_zhifu);
        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        addressText = (TextView) findViewById(R.id.tv_address);
        addressEdit = (EditText) findViewById(R.id.et_address);
        zhifuText = (TextView) findViewById(R.id.tv_zhifu);
        moneyText = (TextView) findViewById(R.id.tv_searchMoney);
        posGridView = (GridView) findViewById(R.id.gv_horizontal);

        backButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        zhifuText.setOnClickListener(this);

        titleText.setText(getIntent().getStringExtra("title"));

        // Single choice: marks only the tapped device checked, records it and shows its price; an
        // entry with empty money leaves the previous price on screen.
        posGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < posChooseList.size(); i++) {
                    PosChooseBean posChooseBean = posChooseList.get(i);

                    if (i == position) {
                        selectedPos = posChooseBean;
                        posChooseBean.setCheck(true);
                    } else {
                        posChooseBean.setCheck(false);
                    }
                }

                posAdapter.notifyDataSetChanged();

                if (!TextUtils.isEmpty(selectedPos.getMoney())) {
                    moneyText.setText(moneyFormat.format(Double.parseDouble(selectedPos.getMoney())) + "元");
                }
            }
        });
        // Same single-choice pattern for payment methods, without any price change.
        zhifuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < zhifuTypeList.size(); i++) {
                    ZhifuTypeBean bean = zhifuTypeList.get(i);
                    if (i == position) {
                        selectedZhifu = bean;
                        bean.setCheck(true);
                    } else {
                        bean.setCheck(false);
                    }
                }
                zhifuAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_address:
                // 686 matches the case in onActivityResult that reads the picked address.
                startActivityForResult(new Intent(getApplicationContext(), AddressActivity.class), 686);

                break;
            case R.id.top_back:
                finish();

                break;
            // The payment text acts as the submit button.
            case R.id.tv_zhifu:
                submitOrder();

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 686:
                if (resultCode == RESULT_OK) {
                    provinceBean = (AddressBean) data.getSerializableExtra("provinceBean");
                    cityBean = (AddressBean) data.getSerializableExtra("cityBean");
                    countryBean = (AddressBean) data.getSerializableExtra("countryBean");

                    // The label joins the three picked names with carriage returns.
                    addressText.setText(provinceBean.getSa_name() + "\r" + cityBean.getSa_name() + "\r" + countryBean.getSa_name());
                }

                break;
            case payRequestCode:
                if (resultCode == RESULT_OK) {
                    // Passes success on to the caller, which waits for it under its own request
                    // code, before closing.
                    setResult(RESULT_OK);
                    finish();
                }

                break;
        }
    }

    /**
     * Validates phone, city, detail address and then payment method in that order, stopping at the
     * first gap with a toast; the name may be empty. Passing values are URL-encoded as UTF-8 so
     * non-ASCII text and separators such as & cannot break the query string.
     */
    public void submitOrder() {
        String userName = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String address = addressEdit.getText().toString();

        if (phone.equals("")) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.pos_qsrlxdh));

            return;
        }

        // City stands in for the whole address choice, since onActivityResult sets all three beans
        // together.
        if (cityBean == null || TextUtils.isEmpty(cityBean.getSa_name())) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.company_qsrkhss));

            return;
        }

        if (address.equals("")) {
            ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.pos_qsrxxdz));

            return;
        }

        String province = provinceBean.getSa_name();
        String city = cityBean.getSa_name();
        String country = countryBean.getSa_name();

        // UTF-8 is guaranteed by the Java platform, so the catch is not expected to run; if it
        // did, the raw values would be sent.
        try {
            province = URLEncoder.encode(province, "utf-8");
            city = URLEncoder.encode(city, "utf-8");
            country = URLEncoder.encode(country, "utf-8");
            userName = URLEncoder.encode(userName, "utf-8");
            address = URLEncoder.encode(address, "utf-8");
            phone = URLEncoder.encode(phone, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (selectedZhifu == null) {
            ToastUtils.showToast(getApplicationContext(), "请选择支付方式");

            return;
        }

        // Both left empty when no device has been chosen.
        String deviceType = "";
        String money = "";
        if (selectedPos != null) {
            deviceType = selectedPos.getId();
            money = selectedPos.getMoney();
        }

        // Only the six user fields are encoded; device id, money and payment id go in as the
        // server returned them. For example an address "Room 5" is sent as Room+5.
        String url = AppConstants.deviceConfirmPaymentUrl + session + "&name=" + userName + "&phone=" + phone + "&province=" + province + "&city=" + city + "&district=" + country + "&address=" + address + "&deviceType=" + deviceType + "&money=" + money + "&payType=" + selectedZhifu.getId();

        HttpRequest.get(BuyPosActivoty.this, url, new BaseHttpRequestCallback() {
            @Override
            public void onFailure(int i, String s) {
                super.onFailure(i, s);

                ToastUtils.showToast(getApplicationContext(), "网络异常，请稍后重试");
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
                    String em = jsonObject.getString("em");

                    // Any ec other than 200 and 305 shows the server's em message.
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // Dispatch on the selected method's id: 1 and 2 hand a server-signed
                        // payload to the Alipay and WeChat SDKs, 3 opens an in-app page awaiting a
                        // result, 4 opens a plain URL; any other id does nothing.
                        if (selectedZhifu.getId() == 1) {
                            // For Alipay, sign_str is a ready order string passed on unchanged.
                            String info = data.getString("sign_str");

                            startAliPay(info);
                        } else if (selectedZhifu.getId() == 2) {
                            // For WeChat, sign_str is an object whose fields map one to one onto
                            // PayReq.
                            JSONObject resultObject = data.getJSONObject("sign_str");

                            // The app id is saved under wxappid before the request is sent.
                            PrefUtils.putString(getApplicationContext(), "wxappid", resultObject.getString("appid"));

                            IWXAPI api = WXAPIFactory.createWXAPI(BuyPosActivoty.this, resultObject.getString("appid"));

                            PayReq req = new PayReq();
                            req.appId = resultObject.getString("appid");
                            req.partnerId = resultObject.getString("mch_id");
                            req.prepayId = resultObject.getString("prepay_id");
                            // Fixed package value that the WeChat app-pay request expects.
                            req.packageValue = "Sign=WXPay";
                            req.nonceStr = resultObject.getString("nonce_str");
                            req.timeStamp = resultObject.getString("timeStamp");
                            req.sign = resultObject.getString("sign");

                            // Nothing in this class receives the WeChat result; the screen stays
                            // open after sending.
                            api.sendReq(req);
                        } else if (selectedZhifu.getId() == 3) {
                            String title = data.getString("title");
                            String url = data.getString("url");
                            String direct_url = data.getString("direct_url");

                            Intent webIntent = new Intent(getApplicationContext(), WebviewZhifuActivity.class);
                            webIntent.putExtra("title", title);
                            webIntent.putExtra("url", url);
                            webIntent.putExtra("direct_url", direct_url);

                            // payRequestCode routes the page's result back to onActivityResult.
                            startActivityForResult(webIntent, payRequestCode);
                        } else if (selectedZhifu.getId() == 4) {
                            String url = data.getString("url");

                            // Started without a result, so this screen neither learns the outcome
                            // nor closes.
                            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(webIntent);
                        }
                    } else if (ec == 305) {
                        // 305 refreshes the person info through PageNavigator and closes the form
                        // instead of showing em.
                        PageNavigator.refreshPersonInfo(BuyPosActivoty.this);
                        finish();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only logged; the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();

                // Disables the submit text while the request is pending so repeated taps cannot
                // send duplicate orders; onFinish re-enables it after success or failure.
                zhifuText.setClickable(false);
                CommonUtils.showProgressDialog("请稍候...", BuyPosActivoty.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();

                zhifuText.setClickable(true);
                CommonUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Fetches the user's name, phone and device list; network failures are ignored, leaving the
     * form empty. Parsed devices are appended to posChooseList with the first preselected and its
     * price shown, then the grid is sized to their count before the adapter is attached.
     */
    public void loadUserInfo() {
        HttpRequest.get(this, AppConstants.deviceBuyOnlineUrl + session, new BaseHttpRequestCallback() {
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
                        String userName = data.getString("userName");
                        String phone = data.getString("phone");

                        // deviceList is optional; without it the list stays empty and the device
                        // section is hidden below.
                        if (data.has("deviceList")) {
                            JSONArray deviceListObject = data.getJSONArray("deviceList");

                            for (int i = 0; i < deviceListObject.length(); i++) {
                                Gson gson = new Gson();
                                PosChooseBean posChooseBean = gson.fromJson(deviceListObject.get(i).toString(), PosChooseBean.class);
                                if (i == 0) {
                                    selectedPos = posChooseBean;
                                    posChooseBean.setCheck(true);

                                    if (!TextUtils.isEmpty(selectedPos.getMoney())) {
                                        moneyText.setText(moneyFormat.format(Double.parseDouble(selectedPos.getMoney())) + "元");
                                    }
                                } else {
                                    posChooseBean.setCheck(false);
                                }

                                posChooseList.add(posChooseBean);
                            }
                        }

                        nameEdit.setText(userName);
                        phoneEdit.setText(phone);

                        // A pos_user_change of 1 locks the name field; the phone stays editable.
                        if (data.has("pos_user_change")) {
                            int pos_user_change = data.getInt("pos_user_change");

                            if (pos_user_change == 1) {
                                nameEdit.setEnabled(false);
                            }
                        }

                        // Available width is the screen width minus 40dp, e.g. 1080px at density 3
                        // leaves 1080 - 120 = 960px.
                        int width = DensityUtils.getScreenWidth(getApplicationContext()) - DensityUtils.dp2px(getApplicationContext(), 40f);

                        if (posChooseList.size() > 3) {
                            // With 5 devices and 960px this gives 320px columns and a grid 1600px
                            // wide in one row, wider than the screen.
                            int padding = (width / 3);

                            int w = (posChooseList.size() * padding);

                            //超过三项时每列占可用宽度的三分之一，所有项排成一行横向展开
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
                            posGridView.setLayoutParams(params);

                            posGridView.setColumnWidth(padding);
                            posGridView.setStretchMode(GridView.NO_STRETCH);
                            posGridView.setNumColumns(posChooseList.size());
                        } else if (posChooseList.size() == 0) {
                            // With no devices the whole section is hidden, and submitOrder then
                            // sends empty device and money.
                            applyPosLayout.setVisibility(View.GONE);
                        } else {
                            // Up to three devices share the width exactly: 2 devices at 960px get
                            // 480px columns each, all in one row.
                            int padding = width / posChooseList.size();

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                            posGridView.setLayoutParams(params);

                            posGridView.setColumnWidth(padding);
                            posGridView.setStretchMode(GridView.NO_STRETCH);
                            posGridView.setNumColumns(posChooseList.size());
                        }

                        // The adapter is created once; later calls only notify, since it holds the
                        // same list.
                        if (posAdapter == null) {
                            posAdapter = new PosChooseAdapter(posChooseList, getApplicationContext());
                            posGridView.setAdapter(posAdapter);
                        } else {
                            posAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads payment methods into zhifuTypeList and preselects the first, so submitOrder normally
     * finds a choice; an empty data array leaves selectedZhifu null.
     */
    public void loadPayTypes() {
        HttpRequest.get(this, AppConstants.devicePaymentMethodUrl + session, new BaseHttpRequestCallback() {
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
                    String em = jsonObject.getString("em");

                    if (ec == 200) {
                        JSONArray data = jsonObject.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            Gson gson = new Gson();
                            ZhifuTypeBean zhifuTypeBean = gson.fromJson(data.get(i).toString(), ZhifuTypeBean.class);

                            if (i == 0) {
                                selectedZhifu = zhifuTypeBean;
                                zhifuTypeBean.setCheck(true);
                            } else {
                                zhifuTypeBean.setCheck(false);
                            }

                            zhifuTypeList.add(zhifuTypeBean);
                        }

                        if (zhifuAdapter == null) {
                            zhifuAdapter = new ZhifuTypeAdapter(zhifuTypeList, getApplicationContext());
                            zhifuListView.setAdapter(zhifuAdapter);
                        } else {
                            zhifuAdapter.notifyDataSetChanged();
                        }
                    } else if (ec == 305) {
                        PageNavigator.refreshPersonInfo(BuyPosActivoty.this);
                        finish();
                    } else {
                        ToastUtils.showToast(getApplicationContext(), em);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * what value marking Alipay results posted from the worker thread.
     */
    private final int SDK_PAY_FLAG = 100;
    /**
     * Created on the main thread while the activity is built, so handleMessage runs there and may
     * touch views and finish the activity.
     */
    private Handler payHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    Map<String, String> result = (Map<String, String>) msg.obj;
                    String resultInfo = "";
                    String memo = "";
                    String resultStatus = "";
                    // Reads resultStatus, result and memo from the SDK's map; only resultStatus
                    // decides the outcome.
                    for (String key : result.keySet()) {
                        if (TextUtils.equals(key, "resultStatus")) {
                            resultStatus = result.get(key);
                        } else if (TextUtils.equals(key, "result")) {
                            resultInfo = result.get(key);
                        } else if (TextUtils.equals(key, "memo")) {
                            memo = result.get(key);
                        }
                    }

                    // Only status 9000 counts as success; every other status shows the failure
                    // toast.
                    if (resultStatus.equals("9000")) {
                        // On success refreshes person info, reports RESULT_OK to the caller and
                        // closes; the toast uses the application context so it still shows after
                        // finish.
                        PageNavigator.refreshPersonInfo(BuyPosActivoty.this);

                        setResult(RESULT_OK);
                        finish();

                        ToastUtils.showToast(getApplicationContext(), "支付成功");
                    } else {
                        ToastUtils.showToast(getApplicationContext(), "支付失败");
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread and hands its result map
     * to payHandler; the true argument asks the SDK to show its loading indicator.
     */
    private void startAliPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BuyPosActivoty.this);
                Map<String, String> result = alipay.payV2(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;

                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
