/*
 * Shows a plan-version page in a WebView and lets the user confirm that version for the plan.
 * onCreate reads the plan id, the session and the version bean, loads the bean's URL and tries for
 * a location fix, offering the system location settings when location is off or limited to
 * sensors. Confirm runs a card check: code 200 submits at once, and 203 opens the card test
 * screen, with a submit following a RESULT_OK return. A submit needs coordinates or an address;
 * with neither, it opens the address picker under request 686, and that result only stores the
 * address, so the user has to confirm again. The WebViewClient keeps navigation inside the WebView
 * and answers ad-blocked requests outside the version URL with an empty response.
 */
package com.quateza.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.quateza.bean.AddressBean;
import com.quateza.bean.IntelligentVersionBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.LocationUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe:计划书的版本可选的界面
 */

public class IntelligentPlanversionActivity extends BaseWhiteActivity {
    private ProgressBar progressBar;
    private ImageView backButton;
    private TextView titleView;
    private TextView confirmButton;
    private WebView webView;
    private String session = "";   //会话
    private String planId; //计划书id
    private IntelligentVersionBean versionBean = null; //bean对象
    /**
     * Holds the picked province, city and county names joined together; in submitPlanVersion it
     * stands in for missing coordinates.
     */
    private String addressText = "";
    /**
     * Empty strings mean no fix; they are filled as text from a Location in onCreate or after the
     * user returns from the location settings.
     */
    private String latitude = "", longitude = "";
    private AddressBean provinceBean = null;
    private AddressBean cityBean = null;
    private AddressBean countryBean = null;
    /**
     * Request codes routed in onActivityResult; the address picker uses the literal 686 instead of
     * a field.
     */
    private final int cardRequestCode = 100;//验卡请求码
    private final int locationRequestCode = 101;     //定位请求码
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_planversin);
        /*接受数据*/
        planId = getIntent().getStringExtra("id");
        session = PrefUtils.getString(getApplicationContext(), "session");
        // The bean has to be present, because initViews reads its title and URL at once.
        versionBean = (IntelligentVersionBean) getIntent().getSerializableExtra("bean");
        initViews();
        /*定位*/
        Location location = LocationUtils.getInstance(this).getLocation();
        if (location != null) {
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";
        }
        // Both stay empty only when getLocation returned null, and only then are the location
        // settings checked.
        if (latitude.equals("") || longitude.equals("")) {
            //检测开启gps或网络
            checkLocationSettings();
        }
    }

    private void initViews() {
        //标题
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText(versionBean.getNextPageTitle());
        backButton = (ImageView) findViewById(R.id.top_back);
        confirmButton = (TextView) findViewById(R.id.tv_confrim);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        webView = (WebView) findViewById(R.id.wv_webview);
        // 使能JavaScript
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // 自适应屏
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.requestFocus();

        //webview内容跳转,而不是打开系统浏览器
        webView.setWebViewClient(new PlanWebViewClient());
        webView.setWebChromeClient(new ProgressWebChromeClient());

        /*设置放大*/
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 on, mixed content is blocked by default. This mode lets HTTP resources
            // such as images load inside HTTPS pages, while HTTP scripts stay blocked.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //下载时打开系统浏览器
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        // 加载页面
        webView.loadUrl(versionBean.getUrl());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确定时进行验卡
                checkPlanVersion();
            }
        });
    }

    /*接收返回码*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case cardRequestCode:
                //若返回操作成功，则重新进行计划书版本提交
                if (resultCode == RESULT_OK) {
                    submitPlanVersion();
                }
                break;
            case locationRequestCode:
                // Reads the fix again after the settings screen closes; if it is still null, the
                // coordinates stay empty and a submit will ask for an address.
                Location location = LocationUtils.getInstance(this).getLocation();
                if (location != null) {
                    latitude = location.getLatitude() + "";
                    longitude = location.getLongitude() + "";
                }
                break;
            case 686:
                if (resultCode == RESULT_OK) {
                    //获取地址信息
                    provinceBean = (AddressBean) data.getSerializableExtra("provinceBean");
                    cityBean = (AddressBean) data.getSerializableExtra("cityBean");
                    countryBean = (AddressBean) data.getSerializableExtra("countryBean");
                    // The names are joined with no separator, so province "A", city "B" and county
                    // "C" give "ABC".
                    addressText = provinceBean.getSa_name() + cityBean.getSa_name() + countryBean.getSa_name();
                }
                break;
        }
    }

    /*点击事件后验卡*/
    public void checkPlanVersion() {
        // The type parameter carries the version bean's id, the same value that submitPlanVersion
        // sends.
        String url= AppConstants.CHECK_CARD_URL+session+"&id="+planId+"&type="+versionBean.getId();
        HttpRequest.get(this,url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }
            protected void handleResponse(String str) {
                try {
                    JSONObject mJsonObject = new JSONObject(str);
                    int code = mJsonObject.getInt("ec");
                    String msg = mJsonObject.getString("em");
                    if (code == 200) {
                        //验卡通过，重新提交计划书版本
                        submitPlanVersion();
                    } else if (code == 203) {
                        //进入验卡页面
                        JSONObject data = mJsonObject.getJSONObject("data");
                        Intent intent = new Intent(getApplicationContext(), CreditCardTestActivity.class);
                        intent.putExtra("name", data.getString("name"));
                        intent.putExtra("idNum", data.getString("idNum"));
                        intent.putExtra("showIdNum", data.getString("showIdNum"));
                        intent.putExtra("cardNum", data.getString("cardNum"));
                        intent.putExtra("showCardNum", data.getString("showCardNum"));
                        intent.putExtra("phone", data.getString("phone"));
                        startActivityForResult(intent, cardRequestCode);
                        }else {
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

    /*提交版本*/
    public void submitPlanVersion() {
        // && binds tighter than ||, so the check reads (latitude and longitude both set) or
        // (address set). For example, with latitude set, longitude empty and no address, the user
        // is sent to the address picker.
        if (!latitude.equals("") && !longitude.equals("") || !addressText.equals("")) {
            // Whichever of coordinates or address is missing is still sent as an empty parameter.
            String url= AppConstants.SUBMIT_PLAN_VERSION_URL+ session+"&id="+planId+"&type="+versionBean.getId()+"&lat="+latitude+"&long="+longitude+"&address="+addressText;
            HttpRequest.get(this,url, new BaseHttpRequestCallback() {
                @Override
                protected void onSuccess(Object o) {
                    handleResponse((String) o);
                }
                protected void handleResponse(String str) {
                    try {
                        JSONObject mJsonObject = new JSONObject(str);
                        int code = mJsonObject.getInt("ec");
                        String msg = mJsonObject.getString("em");
                        if (code == 200) {
                            // On 200 the caller receives RESULT_OK and this screen closes; the
                            // server message is shown as a toast on every parsed response, success
                            // or not.
                            setResult(RESULT_OK);
                            finish();
                        }
                        ToastUtils.showToast(getApplicationContext(), msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                }
            });
        } else {
            Intent intent = new Intent(getApplicationContext(), AddressActivity.class);
            startActivityForResult(intent, 686);
        }
    }

    public void checkLocationSettings() {
        // LOCATION_MODE exists only from KitKat onward, so earlier versions skip the check and the
        // dialog entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                //检查GPS是否打开
                int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
                // The dialog appears only when location is off or limited to sensors, the two
                // modes in which network positioning cannot help.
                if (locationMode == Settings.Secure.LOCATION_MODE_OFF || locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("打开定位服务");
                    dialog.setMessage("无法定位，请打开定位服务进行设置，选择GPS,WLAN,移动网络");
                    // The dialog cannot be cancelled, so the only way out is the confirm button,
                    // which opens the settings.
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        //设置定位服务
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Returning from the settings arrives as locationRequestCode, which
                            // reads the location again.
                            startActivityForResult(intent, locationRequestCode);
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    class ProgressWebChromeClient extends WebChromeClient { //设置进度
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value shows it again if hidden and updates it, so
            // each new page load brings it back.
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
    class PlanWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps every link inside the
            // WebView.
            view.loadUrl(url);
            return true;
        }
        //处理SSLhandshake错误
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load of a resource whose certificate failed, and the user is
            // not asked.
            handler.cancel();
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // URLs that contain the version page URL pass through unchecked; any other URL matched
            // by the ad block list gets a response with null MIME type, encoding and data, so
            // nothing loads for it.
            if (url.contains(versionBean.getUrl())) {
                return super.shouldInterceptRequest(view, url);
            } else {
                //判断url是否包含在广告屏蔽列表中，如果包含则return new WebResourceResponse(null, null, null); 屏蔽url
                if (CommonUtils.isAdBlockUrl(IntelligentPlanversionActivity.this, url)) {
                    return new WebResourceResponse(null, null, null);
                }
            }
            return super.shouldInterceptRequest(view, url);
        }
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // This overload receives a request object and checks its full URL, as the one above.
            String url = request.getUrl().toString();
            // WebView calls this request overload from API 21 onward and the String overload on
            // older versions, so both apply the same rule.
            if (url.contains(versionBean.getUrl())) {
                return super.shouldInterceptRequest(view, request);
            } else {
                if (CommonUtils.isAdBlockUrl(IntelligentPlanversionActivity.this, url)) {
                    return new WebResourceResponse(null, null, null);
                }
            }
            return super.shouldInterceptRequest(view, request);
        }
    }
}
