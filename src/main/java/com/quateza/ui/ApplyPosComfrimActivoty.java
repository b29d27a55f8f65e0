/*
 * Confirms an order (name, phone, address, type) and pays for it. onCreate reads two JSON strings
 * from the launching intent, builds the apply type grid and two payment method lists (deposit and
 * VIP), and preselects the first entry of the relevant ones. The grid and list click handlers keep
 * selectedApplyType and selectedPayType in step. The pay button sends both ids with the order id
 * to the server, and the reply picks one of four payment routes. Alipay results return through
 * payHandler, WeChat results through payReceiver and web payment through onActivityResult; on
 * success each of these sets RESULT_OK and closes the screen.
 */
package com.quateza.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.quateza.adapter.ApplyTypeAdapter;
import com.quateza.adapter.ZhifuTypeAdapter;
import com.quateza.bean.ApplyTypeListBean;
import com.quateza.bean.ZhifuTypeBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.MyListview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyPosComfrimActivoty extends BaseWhiteActivity implements View.OnClickListener {


    private ImageView backButton;
    private TextView titleView,nameView,phoneView,posTypeView,addressView,payButton,moneyView;
    /**
     * Shared by both payment lists; setItems swaps its items, so it shows depositPayList for apply
     * type id 1 and vipPayList for id 2.
     */
    private ZhifuTypeAdapter payTypeAdapter = null;
    /**
     * Payment methods parsed from deposite_pay; shown while the selected apply type id is 1.
     */
    private List<ZhifuTypeBean> depositPayList = new ArrayList<>();
    /**
     * Payment methods parsed from vip_pay; shown while the selected apply type id is 2.
     */
    private List<ZhifuTypeBean> vipPayList = new ArrayList<>();
    private List<ApplyTypeListBean> applyTypeList = new ArrayList<>();
    /**
     * Its id picks the route in requestPay: 1 Alipay, 2 WeChat, 3 in-app web page, 4 external
     * browser.
     */
    private ZhifuTypeBean selectedPayType = null;
    private ApplyTypeAdapter applyTypeAdapter = null;
    private MyListview payTypeList;
    /**
     * Its id (1 deposit, 2 VIP) is sent as the type parameter and decides which payment list and
     * money amount apply.
     */
    private ApplyTypeListBean selectedApplyType = null;
    private GridView applyTypeGrid;
    /**
     * session comes from preferences and orderId from the data extra; both are appended to the pay
     * request URL.
     */
    private String session = "",orderId = "";
    private LinearLayout payTypeListLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyposcomfrim);
        session = PrefUtils.getString(this, "session");
        // WeChat pay success is delivered by broadcast
        IntentFilter wxIntent = new IntentFilter("Intent.ACTION_WXPAY");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity; the filter action is the literal string shown, not an Intent constant.
        registerReceiver(payReceiver, wxIntent);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payReceiver);
    }

    private void initViews() {
        payTypeListLayout = (LinearLayout) findViewById(R.id.ll_sblx);
        backButton = (ImageView) findViewById(R.id.top_back);
        titleView = (TextView) findViewById(R.id.top_title);

        nameView = (TextView) findViewById(R.id.tv_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        posTypeView = (TextView) findViewById(R.id.tv_posType);
        addressView = (TextView) findViewById(R.id.tv_address);
        payButton = (TextView) findViewById(R.id.tv_zhifu);
        moneyView = (TextView) findViewById(R.id.tv_searchMoney);
        payTypeList = (MyListview) findViewById(R.id.lv_zhifu);
        applyTypeGrid = (GridView) findViewById(R.id.gv_applyType);
        backButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        titleView.setText(R.string.pos_applyComfrimTitle);

        // Checks only the tapped row in the payment list that matches the current apply type and
        // records it as selectedPayType. setItems then passes the same list back to the adapter so
        // the check marks redraw. Apply type ids other than 1 or 2 leave the selection unchanged.
        payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                if (selectedApplyType.getId() == 1) {
                    for (int i = 0; i < depositPayList.size(); i++) {
                        ZhifuTypeBean bean = depositPayList.get(i);
                        if (i == position) {
                            selectedPayType = bean;
                            bean.setCheck(true);
                        }else{
                            bean.setCheck(false);
                        }

                    }
                    payTypeAdapter.setItems(depositPayList);

                }else if (selectedApplyType.getId() == 2) {
                    for (int i = 0; i < vipPayList.size(); i++) {
                        ZhifuTypeBean bean = vipPayList.get(i);
                        if (i == position) {
                            selectedPayType = bean;
                            bean.setCheck(true);
                        }else{
                            bean.setCheck(false);
                        }

                    }
                    payTypeAdapter.setItems(vipPayList);

                }
            }
        });
        // Checks only the tapped cell, shows its money and resets the payment choice to the first
        // entry of the matching list. For example, tapping a cell whose bean has id 2 shows its
        // vip_money, checks vipPayList item 0, unchecks the rest and makes that item
        // selectedPayType.
        applyTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < applyTypeList.size(); i++) {
                    ApplyTypeListBean bean = applyTypeList.get(i);
                    if (i == position) {
                        selectedApplyType = bean;
                        bean.setCheck(true);
                    }else{
                        bean.setCheck(false);
                    }
                }

                moneyView.setText(selectedApplyType.getMoney());
                applyTypeAdapter.notifyDataSetChanged();
                if (selectedApplyType.getId() == 1) {
                    for (int i = 0; i < depositPayList.size(); i++) {
                        ZhifuTypeBean bean = depositPayList.get(i);
                        if (i == 0) {
                            selectedPayType = bean;
                            bean.setCheck(true);
                        }else{
                            bean.setCheck(false);
                        }

                    }
                    payTypeAdapter.setItems(depositPayList);

                }else if (selectedApplyType.getId() == 2) {
                    for (int i = 0; i < vipPayList.size(); i++) {
                        ZhifuTypeBean bean = vipPayList.get(i);
                        if (i == 0) {
                            selectedPayType = bean;
                            bean.setCheck(true);
                        }else{
                            bean.setCheck(false);
                        }

                    }
                    payTypeAdapter.setItems(vipPayList);

                }
            }
        });
        // A missing key or malformed JSON in the applyType or data extras throws JSONException,
        // and the catch below closes the screen.
        try {
            String applyType = getIntent().getStringExtra("applyType");
            JSONArray typeArr = new JSONArray(applyType);
            String data = getIntent().getStringExtra("data");
            JSONObject jsonObject = new JSONObject(data);
            // Each apply type takes its price from data: id 1 from deposite_money, id 2 from
            // vip_money; other ids keep whatever money Gson parsed. The first entry becomes the
            // initial selection.
            for (int j = 0; j < typeArr.length(); j++) {
                ApplyTypeListBean listBean = new Gson().fromJson(typeArr.get(j).toString(),ApplyTypeListBean.class);
                if (listBean.getId() == 1) {
                    listBean.setMoney(jsonObject.getString("deposite_money"));
                }else if(listBean.getId() == 2){

                    listBean.setMoney(jsonObject.getString("vip_money"));

                }

                if (j == 0) {
                    selectedApplyType = listBean;
                    listBean.setCheck(true);
                }else{
                    listBean.setCheck(false);
                }
                applyTypeList.add(listBean);
                // Runs on every pass but always shows the first entry's money, since
                // selectedApplyType is set only at j == 0.
                moneyView.setText(selectedApplyType.getMoney());
            }
            // Creates the adapter on the first build and otherwise only notifies it.
            if (applyTypeAdapter != null) {
                applyTypeAdapter.notifyDataSetChanged();
            }else{
                applyTypeAdapter = new ApplyTypeAdapter(applyTypeList,getApplicationContext());
                applyTypeGrid.setAdapter(applyTypeAdapter);
            }

            orderId = jsonObject.getString("order_id");
            String name = jsonObject.getString("name");
            String phone = jsonObject.getString("phone");
            // The payment method layout is hidden when pos_type is absent or an empty string;
            // otherwise its text is shown as is.
            if (jsonObject.has("pos_type")) {
                String posType = jsonObject.getString("pos_type");
                posTypeView.setText(posType);
                if (posType.equals("")) {
                    payTypeListLayout.setVisibility(View.GONE);


                }
            }else{
                payTypeListLayout.setVisibility(View.GONE);
            }

            String address = jsonObject.getString("address");
            JSONArray depositPay = jsonObject.getJSONArray("deposite_pay");
            JSONArray vipPayArray = jsonObject.getJSONArray("vip_pay");
            // Both payment lists are always filled, but only the list that matches the initially
            // selected apply type gets check marks, with its first entry preselected; if that list
            // is empty, selectedPayType stays null.
            for (int i = 0; i < depositPay.length(); i++) {
                ZhifuTypeBean bean = new Gson().fromJson(depositPay.get(i).toString(),ZhifuTypeBean.class);
                depositPayList.add(bean);
                if (selectedApplyType.getId() == 1) {
                    if (i == 0) {
                        selectedPayType = bean;
                        bean.setCheck(true);
                    }else{
                        bean.setCheck(false);
                    }
                }

            }

            for (int i = 0; i < vipPayArray.length(); i++) {
                ZhifuTypeBean data1 = new Gson().fromJson(vipPayArray.get(i).toString(),ZhifuTypeBean.class);
                if (selectedApplyType.getId() == 2) {

                    if (i == 0) {
                        selectedPayType = data1;
                        data1.setCheck(true);
                    }else{
                        data1.setCheck(false);
                    }
                }
                 vipPayList.add(data1);

            }

            nameView.setText(name);
            phoneView.setText(phone);
            addressView.setText(address);
            // The adapter starts on the list for the initial apply type; the click handlers later
            // swap its items with setItems.
            if (payTypeAdapter == null) {
                if (selectedApplyType.getId() == 1) {
                    payTypeAdapter = new ZhifuTypeAdapter(depositPayList,getApplicationContext());
                }else if (selectedApplyType.getId() == 2) {
                    payTypeAdapter = new ZhifuTypeAdapter(vipPayList,getApplicationContext());
                }
                payTypeList.setAdapter(payTypeAdapter);
            }else{
                payTypeAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            // Closes the screen without setting a result.
            e.printStackTrace();
            finish();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
               finish();
                break;
            case R.id.tv_zhifu:
                // The pay button starts the server request; the button stays unclickable while the
                // request runs.
                requestPay();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the in-app web payment (route 3) is started with this requestCode; a RESULT_OK from
        // it is passed on to this screen's caller before the screen closes.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Shared by startActivityForResult in requestPay and the check in onActivityResult.
     */
    private final int requestCode = 1000;

    public void requestPay() {
        // Sends a GET to receiveUpUrl followed by the session and the type, payType and order_id
        // values; for example, type=1&payType=2 is a deposit paid through WeChat. A reply with ec
        // 200 carries data shaped by the payment id: a sign_str string for 1, a sign_str object
        // for 2, title, url and direct_url for 3, and a url for 4.
        HttpRequest.get(ApplyPosComfrimActivoty.this, AppConstants.receiveUpUrl + session + "&type=" + selectedApplyType.getId() + "&payType=" + selectedPayType.getId() + "&order_id=" + orderId, new BaseHttpRequestCallback() {


            @Override
            protected void onSuccess(Object s) {
                handleResponse((String)s);
            }

            protected void handleResponse(String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (selectedPayType.getId() == 1) {
                            String sign_str = data.getString("sign_str");
                            startAlipay(sign_str);
                        }else if (selectedPayType.getId() == 2) {
                            JSONObject jobj = data.getJSONObject("sign_str");
                            // The app id is saved under wxappid in preferences before the request
                            // is sent.
                            PrefUtils.putString(getApplicationContext(), "wxappid",jobj.getString("appid"));
                            IWXAPI api = WXAPIFactory.createWXAPI(ApplyPosComfrimActivoty.this, jobj.getString("appid"));
                            // Built from the server's signed fields: packageValue is the fixed
                            // value Sign=WXPay, and every other field is copied from sign_str.
                            PayReq request = new PayReq();

                            request.appId = jobj.getString("appid");
                            request.partnerId = jobj.getString("mch_id");
                            request.prepayId = jobj.getString("prepay_id");
                            request.packageValue = "Sign=WXPay";
                            request.nonceStr = jobj.getString("nonce_str");
                            request.timeStamp = jobj.getString("timeStamp");

                            request.sign = jobj.getString("sign");
                            api.sendReq(request);
                        }else if (selectedPayType.getId() == 3) {
                            String title = data.getString("title");
                            String data1 = data.getString("url");
                            String direct_url = data.getString("direct_url");
                            Intent intent=new Intent(getApplicationContext(),WebviewZhifuActivity.class);
                            intent.putExtra("title",title);
                            intent.putExtra("url",data1);
                            intent.putExtra("direct_url",direct_url);
                            // Started for a result so that onActivityResult can finish this screen
                            // when the web page returns RESULT_OK.
                            startActivityForResult(intent,requestCode);
                        }else if (selectedPayType.getId() == 4) {
                            String url = data.getString("url");
                            // Opens the url in whatever app handles ACTION_VIEW; this route sets
                            // no result and leaves the screen open.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                    // The server's em text is toasted for every reply that parses, whether or not
                    // ec was 200, and after any payment UI has been launched.
                    ToastUtils.showToast(getApplicationContext(),jsonObject.getString("em"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key or malformed reply shows a fixed failure message instead.
                    ToastUtils.showToast(getApplicationContext(),"支付失败");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Network failures go only to the base callback; nothing is shown here.
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // From request start until onFinish, the button is unclickable and a progress
                // dialog is shown, which blocks repeated taps.
                payButton.setClickable(false);
                CommonUtils.showProgressDialog("请稍候...",ApplyPosComfrimActivoty.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Re-enabled when the request ends, so the user can try again.
                payButton.setClickable(true);
               CommonUtils.dismissProgressDialog();
            }
        });

    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is sent
     * as message 100 to payHandler, which handles it on the handler's own thread.
     */
    private void startAlipay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ApplyPosComfrimActivoty.this);
                Map<String, String> result = alipay.payV2(payInfo, true);


                Message msg = new Message();
                msg.what = 100;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created with no Looper argument while the activity is built on the main thread, so it
     * handles messages there and can touch the UI.
     */
    Handler payHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 100:

                    String resultInfo = "";
                    String resultStatus = "";
                    // Scans the result map for the resultStatus, result and memo keys; a key that
                    // is not present leaves its empty default.
                    Map<String, String> map = (Map<String, String>) msg.obj;
                    Set<String> keys = map.keySet();
                    for (String key : keys) {
                        if (TextUtils.equals(key, "resultStatus")) {
                            resultStatus = map.get(key);
                        } else if (TextUtils.equals(key, "result")) {
                            resultInfo = map.get(key);
                        } else if (TextUtils.equals(key, "memo")) {
                            String memo = map.get(key);

                        }
                    }

                    // Only status 9000 counts as success: refreshPersonInfo is called, RESULT_OK
                    // is set and the screen closes. Any other status, including an empty one when
                    // the key is missing, shows a fixed failure message.
                    if (resultStatus.equals("9000")) {

                        PageNavigator.refreshPersonInfo(ApplyPosComfrimActivoty.this);
                        setResult(RESULT_OK);
                        finish();
                        ToastUtils.showToast(getApplicationContext(),"支付成功");
                    } else {
                        ToastUtils.showToast(getApplicationContext(),"支付失败");
                    }
                    break;

                default:

                    break;

            }

        };

    };

    /**
     * Any broadcast with the action registered in onCreate is treated as a finished payment: it
     * calls refreshPersonInfo, sets RESULT_OK and closes the screen, the same steps as the Alipay
     * success path.
     */
    BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            PageNavigator.refreshPersonInfo(ApplyPosComfrimActivoty.this);
            ApplyPosComfrimActivoty.this.setResult(RESULT_OK);
            finish();
            ToastUtils.showToast(getApplicationContext(),"支付成功");
        }
    };
}
