/*
 * Shows a pending order parsed from the "data" extra, lets the user pick one of the payment types
 * listed in it, asks the server to start payment for that type and hands off to the matching
 * payment flow. Each flow that reports success opens the nested SearchResultActivity with the
 * current orderNumber and orderMoney, and an OK result from that screen closes this one with
 * RESULT_OK too. Success reaches this class three ways: a message to payHandler from the PayTask
 * thread, a broadcast to payReceiver, or RESULT_OK from WebviewZhifuActivity under webRequestCode.
 * orderNumber and orderMoney are shared state that requestPay may overwrite before any of these
 * arrive.
 */
package com.quateza.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quateza.adapter.ZhifuTypeAdapter;
import com.quateza.bean.ZhifuTypeBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.AppConfig;
import com.quateza.utils.MessageUtils;
import com.quateza.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchConfrimActivity extends BaseWhiteActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private TextView payText, nameText, idNumText, bankNumText, moneyText, orderNumText, moneyNameText;
    /**
     * Read from prefs in onCreate and appended straight after each base URL, before "&orderNo=",
     * in both the pay and the result requests.
     */
    private String session = "";
    private ListView payListView;
    /**
     * Filled once from the "pay_icon" array in initViews; the adapter shows this same list, so
     * check flags changed in place appear after notifyDataSetChanged.
     */
    private List<ZhifuTypeBean> payTypes = new ArrayList<>();
    /**
     * Stays null only when "pay_icon" was empty or parsing stopped before it; requestPay then
     * shows a toast and sends nothing.
     */
    private ZhifuTypeBean selectedPayType = null;
    /**
     * Raw JSON from the "data" extra; it must hold orderNo, money, card, name, idCard and
     * pay_icon, since parsing stops at the first missing key.
     */
    private String orderData = "";
    /**
     * Starts with the values from orderData; requestPay replaces both with the server's values for
     * type ids 1 and 2, and whatever is current is passed to the result screen.
     */
    private String orderNumber = "";
    private String orderMoney = "";

    private ZhifuTypeAdapter payAdapter = null;
    /**
     * The two request codes let onActivityResult tell the result screen (109) apart from the web
     * payment page (1000).
     */
    private static final int SEARCH_RESULT_REQUEST_CODE = 109;
    private final int webRequestCode = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchconfrim);

        session = PrefUtils.getString(this, "session");
        orderData = getIntent().getStringExtra("data");

        // The filter matches the literal action string; the receiver is registered before the
        // views exist and stays active until onDestroy.
        IntentFilter filter = new IntentFilter("Intent.ACTION_WXPAY");
        registerReceiver(payReceiver, filter);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // destroyed activity.
        unregisterReceiver(payReceiver);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);

        payText = (TextView) findViewById(R.id.tv_zhifu);
        nameText = (TextView) findViewById(R.id.tv_name);
        idNumText = (TextView) findViewById(R.id.tv_idNum);
        bankNumText = (TextView) findViewById(R.id.tv_bankNum);
        moneyNameText = (TextView) findViewById(R.id.tv_moneyName);


        titleText.setText(R.string.creditcard_qrcx);

        moneyNameText.setText(getIntent().getStringExtra("moneyName"));

        backButton.setOnClickListener(this);
        payText.setOnClickListener(this);

        orderNumText = (TextView) findViewById(R.id.tv_orderNum);
        moneyText = (TextView) findViewById(R.id.tv_searchMoney);

        payListView = (ListView) findViewById(R.id.lv_zhifu);
        payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Walks every type so exactly one bean ends up checked: tapping position 1 of
                // three rows unchecks rows 0 and 2, checks row 1 and makes it the selected type.
                for (int j = 0; j < payTypes.size(); j++) {
                    ZhifuTypeBean typeBean = payTypes.get(j);

                    if (j == i) {
                        selectedPayType = typeBean;

                        typeBean.setCheck(true);
                    } else {
                        typeBean.setCheck(false);
                    }
                }

                // The adapter holds payTypes itself, so redrawing is enough to show the new flags.
                payAdapter.notifyDataSetChanged();
            }
        });

        try {
            // A JSONException at any getString ends parsing; fields set before it keep their
            // values, while the text views and the adapter below are left unset.
            JSONObject jsonObject = new JSONObject(orderData);
            orderNumber = jsonObject.getString("orderNo");
            orderMoney = jsonObject.getString("money");
            String card = jsonObject.getString("card");
            String name = jsonObject.getString("name");
            String idCard = jsonObject.getString("idCard");
            JSONArray payIcon = jsonObject.getJSONArray("pay_icon");

            // The first entry becomes the default selection, so with at least one pay type the pay
            // button works without tapping the list.
            for (int i = 0; i < payIcon.length(); i++) {
                // Each array element is turned back into a string and mapped by Gson into a bean,
                // using a new Gson instance per element.
                ZhifuTypeBean zhifuTypeBean = new Gson().fromJson(payIcon.get(i).toString(), ZhifuTypeBean.class);

                if (i == 0) {
                    selectedPayType = zhifuTypeBean;
                    zhifuTypeBean.setCheck(true);
                } else {
                    zhifuTypeBean.setCheck(false);
                }

                payTypes.add(zhifuTypeBean);
            }

            nameText.setText(name);
            idNumText.setText(idCard);
            bankNumText.setText(card);
            moneyText.setText("¥ " + orderMoney);
            orderNumText.setText("编号：" + orderNumber);

            // payAdapter is still null on this first call, so the adapter is created and attached
            // here; the else branch only refreshes.
            if (payAdapter == null) {
                payAdapter = new ZhifuTypeAdapter(payTypes, getApplicationContext());
                payListView.setAdapter(payAdapter);
            } else {
                payAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_zhifu:
                requestPay();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result screen sends RESULT_OK after a successful query; forwarding it and finishing
        // closes both screens back to whichever screen started this one.
        if (requestCode == SEARCH_RESULT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == webRequestCode) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(SearchConfrimActivity.this, SearchResultActivity.class);
                intent.putExtra("orderNumber", orderNumber);
                intent.putExtra("orderMoney", orderMoney);
                startActivityForResult(intent, SEARCH_RESULT_REQUEST_CODE);
            }
        }
    }

     /**
      * Queries the payment result for the order number in its intent, shows the paid amount and
      * starts a five-second countdown, after which it shows a WebView loading the URL the server
      * returned. It records RESULT_OK for its caller when the server answers ec 200, and 9
      * otherwise.
      */
     public static class SearchResultActivity extends BaseWhiteActivity {

        private ImageView backButton;
        private TextView titleText;
        private WebView webView;
        private ProgressBar progressBar;
        private Button searchButton;
        private LinearLayout successLayout;
        private TextView moneyText;
        private String session = "";
        private String orderNumber = "";
        private String orderMoney = "";
        /**
         * 5000 ms in total, ticking every 1000 ms; started only after a successful query.
         */
        private ResultCountdownTimer countdownTimer = new ResultCountdownTimer(5000, 1000);
        /**
         * Empty until a query succeeds; the search button uses it to choose between querying again
         * and reloading the page.
         */
        private String resultUrl = "";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_searchresult);

            session = PrefUtils.getString(this, "session");
            orderNumber = getIntent().getStringExtra("orderNumber");
            orderMoney = getIntent().getStringExtra("orderMoney");

            initViews();
            // The query starts at once, so the result loads without a tap.
            queryResult();
        }

         private void initViews() {
             searchButton = (Button) findViewById(R.id.btn_search);
             progressBar = (ProgressBar) findViewById(R.id.pb_progress);

             backButton = (ImageView) findViewById(R.id.top_back);
             titleText = (TextView) findViewById(R.id.top_title);

             webView = (WebView) findViewById(R.id.wv_webview);
             successLayout = (LinearLayout) findViewById(R.id.ll_success);
             moneyText = (TextView) findViewById(R.id.tv_money);

             titleText.setText("查询结果");
             moneyText.setText("支付金额：" + orderMoney);

             // 设置webview
             webView = (WebView) findViewById(R.id.wv_webview);
             WebSettings webSetting = webView.getSettings(); // 获取WebView的WebSettings对象
             webSetting.setAllowFileAccess(true); // 设置可以访问文件
             webSetting.setJavaScriptEnabled(true); // 设置webview的JavaScript是否可用
             webSetting.setUseWideViewPort(true); // 是任意比例缩放，同setLayoutAlgorithm()方法同时使用
             webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 排版适应屏幕
             webSetting.setLoadWithOverviewMode(true); // 设置WebView是否使用预览模式加载界面。
             webSetting.setBlockNetworkImage(false); // 设置否显示图
             webView.requestFocus();

             // 设置在webView中点击链接会用当前webview继续打开
             webView.setWebViewClient(new WebViewClient());
             // 设置webChromeClient用于显示加载进度
             webView.setWebChromeClient(new ProgressChromeClient());
             // 设置是否支持缩放手势
             webSetting.setSupportZoom(true);
             // 设置是否显示缩放按钮控件
             webSetting.setBuiltInZoomControls(true);
             webSetting.setDomStorageEnabled(true);

             // setMixedContentMode exists from API 21, so older devices skip it; compatibility
             // mode lets an HTTPS page load some HTTP content.
             if (Build.VERSION.SDK_INT >= 21) {
                 webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
             }

             backButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     finish();
                 }
             });

             searchButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     // No URL yet means no query has succeeded, so query again; otherwise stop the
                     // remaining countdown, show the page at once and reload it.
                     if (resultUrl.equals("")) {
                         queryResult();
                     } else {
                         countdownTimer.cancel();
                         webView.setVisibility(View.VISIBLE);
                         successLayout.setVisibility(View.GONE);
                         webView.reload();
                     }
                 }
             });
         }

         public void queryResult() {
            // The URL is the base, then the session, then "&orderNo=" and the order number; a
            // progress dialog covers the request from onStart to onFinish.
            HttpRequest.get(this, AppConfig.evaluationSeeResultUrl + session + "&orderNo=" + orderNumber, new BaseHttpRequestCallback() {
                @Override
                protected void onSuccess(Object o) {
                    String result = (String) o;

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("ec");
                        String message = jsonObject.getString("em");

                        // setResult only records the code; the caller receives it when this
                        // activity finishes, for example through the back button.
                        if (code == 200) {
                            setResult(RESULT_OK);
                            // Loading starts while the timer runs; its onFinish then makes the
                            // WebView visible and hides the success layout.
                            countdownTimer.start();
                            resultUrl = jsonObject.getString("data");
                            webView.loadUrl(resultUrl);

                        } else {
                            // Any ec other than 200 records code 9, which the caller's
                            // onActivityResult ignores because it acts only on RESULT_OK.
                            setResult(9);
                            MessageUtils.showToast(getApplicationContext(), message);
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
                    CommonUtils.showProgressDialog("请稍候...", SearchResultActivity.this);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    CommonUtils.dismissProgressDialog();
                }
            });
        }

         /**
          * Inner class, so its callbacks update the enclosing activity's button, WebView and
          * success layout directly.
          */
         class ResultCountdownTimer extends CountDownTimer {

             public ResultCountdownTimer(long millisInFuture, long countDownInterval) {
                 super(millisInFuture, countDownInterval);
             }

             @Override
             public void onFinish() {
                 webView.setVisibility(View.VISIBLE);
                 successLayout.setVisibility(View.GONE);
             }

             @Override
             public void onTick(long millisUntilFinished) {
                 // Integer division truncates: with 3400 ms left the button reads "查看结果3s".
                 searchButton.setText("查看结果" + millisUntilFinished / 1000 + "s");
             }
         }

         // ----------------------------------自定义WebChromeClient-----------------------------------
         // 显示网页加载进度
         class ProgressChromeClient extends WebChromeClient {
             @Override
             public void onProgressChanged(WebView view, int newProgress) {
                 // At 100 the bar is hidden; any lower value shows it again, so a reload after a
                 // finished load brings the bar back.
                 if (newProgress == 100) {

                     progressBar.setVisibility(View.GONE);

                 } else {
                     if (View.GONE == progressBar.getVisibility()) {
                         progressBar.setVisibility(View.VISIBLE);
                     }

                     progressBar.setProgress(newProgress);
                 }

                 super.onProgressChanged(view, newProgress);
             }

             @Override
             public void onReceivedTitle(WebView view, String title) {
                 super.onReceivedTitle(view, title);
             }
         }

    }

    /**
     * Sends the selected type id with the order number, then branches on that id; for an id other
     * than 1 to 4 a successful reply does nothing.
     */
    public void requestPay() {
        if (selectedPayType == null) {
            MessageUtils.showToast(getApplicationContext(), "请选择支付方式");
            return;
        }

        String url = AppConfig.evaluationPayUrl + session + "&orderNo=" + orderNumber + "&type=" +  selectedPayType.getId();

        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                String result = (String) o;

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("ec");

                    if (code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");

                        // The server returns a new order number, amount and signed string; the
                        // fields are overwritten before startAlipay, so payHandler opens the
                        // result screen with the server's values.
                        if (selectedPayType.getId() == 1) {
                            String orderNumber = data.getString("orderNumber");
                            String orderMoney = data.getString("orderMoney");
                            SearchConfrimActivity.this.orderNumber = orderNumber;
                            SearchConfrimActivity.this.orderMoney = orderMoney;

                            String signStr = data.getString("sign_str");

                            startAlipay(signStr);
                        } else if (selectedPayType.getId() == 2) {
                            String orderNumber = data.getString("orderNumber");
                            String orderMoney = data.getString("orderMoney");
                            SearchConfrimActivity.this.orderNumber = orderNumber;
                            SearchConfrimActivity.this.orderMoney = orderMoney;

                            JSONObject signStr = data.getJSONObject("sign_str");

                            String appId = signStr.getString("appid");

                            IWXAPI msgApi = WXAPIFactory.createWXAPI (SearchConfrimActivity.this, appId);

                            PayReq request = new PayReq();
                            request.appId = signStr.getString("appid"); //appId
                            request.partnerId = signStr.getString("mch_id"); //商户号
                            request.prepayId= signStr.getString("prepay_id"); //预支付交易会话ID
                            request.packageValue = signStr.getString("package"); //扩展字段
                            request.nonceStr = signStr.getString("nonce_str"); //随机字符串
                            request.timeStamp= signStr.getString("timeStamp"); //时间戳
                            request.sign = signStr.getString("sign"); //签名
                            msgApi.sendReq(request);
                        } else if (selectedPayType.getId() == 3) {
                            String title = data.getString("title");
                            String urlData = data.getString("url");
                            String directUrl = data.getString("direct_url");

                            Intent intent = new Intent(getApplicationContext(), WebviewZhifuActivity.class);
                            intent.putExtra("title", title);
                            intent.putExtra("url", urlData);
                            intent.putExtra("direct_url", directUrl);

                            startActivityForResult(intent, webRequestCode);
                        } else if (selectedPayType.getId() == 4) {
                            String urlData = data.getString("url");

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlData));
                            startActivity(intent);
                        }
                    } else {
                        // optString returns "" when "em" is missing, so the toast may be empty
                        // instead of throwing.
                        MessageUtils.showToast(getApplicationContext(), jsonObject.optString("em"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MessageUtils.showToast(getApplicationContext(), "支付失败");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Disabling the pay text while a request is running stops a second pay request;
                // onFinish turns it back on.
                payText.setClickable(false);
                CommonUtils.showProgressDialog("请稍候...", SearchConfrimActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                payText.setClickable(true);
                CommonUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * The intent's contents are not read: any broadcast with the registered action opens the
     * result screen with the current order values and shows a success toast.
     */
    BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent searchActivity = new Intent(SearchConfrimActivity.this, SearchResultActivity.class);
            searchActivity.putExtra("orderNumber", orderNumber);
            searchActivity.putExtra("orderMoney", orderMoney);
            startActivityForResult(searchActivity, SEARCH_RESULT_REQUEST_CODE);
            MessageUtils.showToast(SearchConfrimActivity.this, "支付成功");
        }
    };

    // 处理支付宝支付结果
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // payHandler was created with the activity on the main thread, so this runs there
            // although the message is sent from payThread, which is what lets it start activities
            // and show toasts.
            if (msg.what == 100) {
                @SuppressWarnings("unchecked")
                Map<String, String> result = (Map<String, String>) msg.obj;
                String resultStatus = "";

                // Only resultStatus affects the outcome; if that key is absent it stays "" and
                // counts as a failure.
                Set<String> keys = result.keySet();
                for (String key : keys) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = result.get(key);
                    } else if (TextUtils.equals(key, "result")) {
                        String paySuccessMessage = result.get(key);
                    } else if (TextUtils.equals(key, "memo")) {
                        String paySuccessMessage = result.get(key);
                    }
                }

                // Only a status of exactly "9000" opens the result screen; every other value shows
                // the failure toast.
                if (resultStatus.equals("9000")) {
                    // 支付成功
                    Intent intent = new Intent(SearchConfrimActivity.this, SearchResultActivity.class);
                    intent.putExtra("orderNumber", orderNumber);
                    intent.putExtra("orderMoney", orderMoney);
                    startActivityForResult(intent, SEARCH_RESULT_REQUEST_CODE);

                    MessageUtils.showToast(SearchConfrimActivity.this, "支付成功");
                } else {
                    MessageUtils.showToast(SearchConfrimActivity.this, "支付失败");
                }
            }
        }
    };

    private void startAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(SearchConfrimActivity.this);
                // payV2 blocks until the payment UI returns, so it runs on payThread, and its
                // result map is posted to payHandler as what 100.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = 100;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
