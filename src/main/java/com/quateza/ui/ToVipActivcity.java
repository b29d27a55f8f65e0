/*
 * Loads the deposit or VIP-upgrade payment page for the given type, lists the payment methods and
 * lets the user pay with the chosen one. loadVipInfo fills the page and preselects the first
 * method. The pay button sends the order through submitPayOrder, whose response is routed by
 * method id to Alipay, a WeChat pay request, an in-app web payment page or an external browser.
 * Alipay results come back through payHandler, web payments through onActivityResult and WeChat
 * payments through payResultReceiver; each of these success paths sets RESULT_OK and finishes. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.quateza.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quateza.adapter.ZhifuTypeAdapter;
import com.quateza.bean.ZhifuTypeBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PageNavigator;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.views.MyListview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 充值保证金
 *
 */
public class ToVipActivcity extends BaseWhiteActivity {
    private String sessionId;
    private ImageView backButton, bannerImage;
    private TextView titleText, infoText, moneyText, moneyText2, payButton;
    private MyListview payTypeList;
    /**
     * Read from the type extra, defaulting to 1; it picks the title and is sent as the type
     * parameter of both requests.
     */
    private int vipType = 1;//1为保证(质)金，2为vip升级
    private ZhifuTypeAdapter payTypeAdapter;
    /**
     * Passed to the adapter. loadVipInfo clears and refills this same list, and the item-click
     * handler flips the check flags on its beans.
     */
    private List<ZhifuTypeBean> payTypes = new ArrayList<ZhifuTypeBean>();
    /**
     * Null until a page load yields at least one method; submitPayOrder reads its id, so the pay
     * button checks it first.
     */
    private ZhifuTypeBean selectedPayType = null;//默认的支付方式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tovip);
        sessionId = PrefUtils.getString(this, "session");
        vipType = getIntent().getIntExtra("type",1);
        // Registered before the views exist and kept for the activity's whole life, paired with
        // the unregister in onDestroy.
        IntentFilter filter = new IntentFilter("Intent.ACTION_WXPAY");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payResultReceiver, filter);
        }
        bindViews();
        loadVipInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payResultReceiver);
    }
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        bannerImage = (ImageView) findViewById(R.id.img_banner);
        payTypeList = (MyListview) findViewById(R.id.lv_zhifu);
        infoText = (TextView) findViewById(R.id.tv_info);
        moneyText = (TextView) findViewById(R.id.tv_money);
        moneyText2 = (TextView) findViewById(R.id.tv_money2);
        payButton = (TextView) findViewById(R.id.tv_zhifu);
        // Any type other than 1 gets the VIP title.
        if(vipType==1){
            titleText.setText(R.string.yajin_title);
        }else{
            titleText.setText(R.string.vip_title);
        }
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        payTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exactly one bean ends up checked, the tapped one, and that bean becomes the
                // method sent on pay.
                for (int i = 0; i < payTypes.size(); i++) {
                    ZhifuTypeBean bean = payTypes.get(i);
                    if (i == position) {
                        selectedPayType = bean;
                        bean.setCheck(true);
                    } else {
                        bean.setCheck(false);
                    }
                }
                payTypeAdapter.notifyDataSetChanged();
            }
        });
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no method selected, for example after a failed first load, a tap retries
                // loading the page instead of submitting.
                if(selectedPayType == null){
                    loadVipInfo();
                    return;
                }
                submitPayOrder();
            }
        });



    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // Only the web payment page is started for a result; its RESULT_OK is passed on to this
        // activity's caller before closing.
        if (arg0 == payRequestCode ) {
            if(arg1== RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    /**
     * GETs the page for the session and type. On ec 200 it rebuilds the method list, preselects
     * the first entry and shows the banner, message and amount twice; otherwise it toasts the
     * server's em.
     */
    public void loadVipInfo() {
        HttpRequest.get(this, AppConstants.depositPageUrl + sessionId + "&type="+vipType, new BaseHttpRequestCallback() {

                    @Override
                    protected void onSuccess(Object o) {
                        handleResponse((String) o);
                    }

                    protected void handleResponse(String o) {
                        try {
                            JSONObject jsonObject = new JSONObject(o);
                            int ec = jsonObject.getInt("ec");
                            if (ec == 200) {
                                payTypes.clear();
                                JSONObject data = jsonObject.getJSONObject("data");
                                String banner = data.getString("banner");
                                String money = data.getString("money");
                                String info = data.getString("message");
                                JSONArray typeArray = data.getJSONArray("pay_icon");
                                // Each pay_icon element is mapped to a bean by Gson, and index 0
                                // is checked and selected, so a reload resets the choice to the
                                // first method. An empty array leaves selectedPayType as it was.
                                for(int i=0;i<typeArray.length();i++){
                                    Gson gson = new Gson();
                                    ZhifuTypeBean bean = gson.fromJson(typeArray.get(i).toString(),ZhifuTypeBean.class);
                                    if(i==0){
                                        selectedPayType = bean;
                                        bean.setCheck(true);
                                    }else{
                                        bean.setCheck(false);
                                    }
                                    payTypes.add(bean);
                                }


                                infoText.setText(info);
                                moneyText.setText("¥ "+money);
                                moneyText2.setText("¥ "+money);
                                ImageLoader.getInstance().displayImage(banner, bannerImage);
                                // The adapter is built on the first successful load and only
                                // notified on later ones, because payTypes is refilled in place.
                                if (payTypeAdapter==null) {
                                    payTypeAdapter = new ZhifuTypeAdapter(payTypes,getApplicationContext());
                                    payTypeList.setAdapter(payTypeAdapter);
                                } else {
                                    payTypeAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        super.onFailure(errorCode, msg);
                    }

                }
        );
    }
    /**
     * Request code that ties onActivityResult to the web payment page opened in submitPayOrder.
     */
    private final int payRequestCode = 1000;
    public void submitPayOrder() {
        // The method id goes in the payType parameter and also picks one of the branches below,
        // ids 1 to 4; any other id only toasts.
        HttpRequest.get(this, AppConstants.receiveUpUrl + sessionId + "&type="+vipType+"&payType="+selectedPayType.getId(), new BaseHttpRequestCallback() {

                    @Override
                    protected void onSuccess(Object o) {
                        handleResponse((String) o);
                    }

                    protected void handleResponse(String o) {
                        try {
                            JSONObject jsonObject = new JSONObject(o);
                            int ec = jsonObject.getInt("ec");
                            if (ec == 200) {
                                JSONObject object = jsonObject.getJSONObject("data");
                                // Alipay: sign_str is a string order, passed unchanged to
                                // payWithAlipay.
                                if(selectedPayType.getId()==1){
                                    String payStr = object.getString("sign_str");
                                    payWithAlipay(payStr);
                                }else if(selectedPayType.getId()==2){
                                    // WeChat: sign_str is an object. Its appid is stored under
                                    // wxappid and used for a new API handle, and its fields fill
                                    // the PayReq, with the package value fixed to Sign=WXPay. No
                                    // result is read here; success reaches this activity only
                                    // through payResultReceiver.
                                    JSONObject wxObj = object.getJSONObject("sign_str");
                                    PrefUtils.putString(getApplicationContext(),"wxappid",wxObj.getString("appid"));
                                    IWXAPI wxApi = WXAPIFactory.createWXAPI(ToVipActivcity.this, wxObj.getString("appid"));
                                    PayReq request = new PayReq();
                                    request.appId = wxObj.getString("appid");
                                    request.partnerId =wxObj.getString("mch_id");
                                    request.prepayId=wxObj.getString("prepay_id");
                                    request.packageValue = "Sign=WXPay";
                                    request.nonceStr= wxObj.getString("nonce_str");
                                    request.timeStamp=wxObj.getString("timeStamp");
                                    request.sign=wxObj.getString("sign");
                                    wxApi.sendReq(request);
                                }else if(selectedPayType.getId()==3){
                                    // Web payment: opens WebviewZhifuActivity with title, url and
                                    // direct_url, and waits for its result under payRequestCode.
                                    String title = object.getString("title");
                                    String url = object.getString("url");
                                    String directUrl = object.getString("direct_url");
                                    Intent payIntent = new Intent(getApplicationContext(), WebviewZhifuActivity.class);
                                    payIntent.putExtra("title", title);
                                    payIntent.putExtra("url", url);
                                    payIntent.putExtra("direct_url", directUrl);
                                    startActivityForResult(payIntent,payRequestCode);
                                }else if(selectedPayType.getId()==4){
                                    // Opens the url in an external viewer; nothing from it comes
                                    // back to this activity.
                                    String url = object.getString("url");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent);
                                }

                            }
                            // The em text is toasted on every parsed response, successful ones
                            // included.
                            ToastUtils.showToast(getApplicationContext(), jsonObject.getString("em"));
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
                        // Disabling the button while the request is in flight blocks duplicate
                        // orders; onFinish re-enables it and closes the progress dialog.
                        super.onStart();
                        payButton.setClickable(false);
                        CommonUtils.showProgressDialog("请稍候...", ToVipActivcity.this);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        payButton.setClickable(true);
                        CommonUtils.dismissProgressDialog();
                    }

                }
        );
    }


    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread and hands its result map
     * to payHandler as message 100, which is handled on the main thread.
     */
    private void payWithAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ToVipActivcity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 100;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there,
     * where finishing the activity and showing toasts are allowed.
     */
    private Handler payHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        @SuppressWarnings("unchecked")
                        Map<String, String> result = (Map<String, String>)msg.obj;
                        String resultStatus = "";
                        // Scans the result map for resultStatus; if that key is absent, the status
                        // stays empty and counts as a failure.
                        for (String key : result.keySet()) {
                            if (TextUtils.equals(key, "resultStatus")) {
                                resultStatus = result.get(key);
                            } else if (TextUtils.equals(key, "result")) {
                                String r = result.get(key);
                            } else if (TextUtils.equals(key, "memo")) {
                                String m = result.get(key);
                            }
                        }
                        // Only the status string 9000 counts as success. It sets RESULT_OK and
                        // finishes before the toast, which still shows.
                        if(resultStatus.equals("9000")){
                            setResult(RESULT_OK);
                            finish();
                            ToastUtils.showToast(ToVipActivcity.this,"支付成功");
                        }else{
                            ToastUtils.showToast(ToVipActivcity.this,"支付失败");
                        }
                        break;
                    default:
                        break;
                }
            };
        };

    /**
     * Any broadcast with the WeChat-pay action is taken as a successful payment: it refreshes the
     * person info, toasts, sets RESULT_OK and finishes.
     */
    BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PageNavigator.refreshPersonInfo(ToVipActivcity.this);
            ToastUtils.showToast(ToVipActivcity.this,"支付成功");
            ToVipActivcity.this.setResult(RESULT_OK);
            finish();
        }
    };
}
