/*
 * Shows a grid of share targets under a header title and image, and shares a web link described by
 * the server to WeChat chat, WeChat Moments, QQ or Qzone, or opens ShareEwmActivity for code
 * images. onCreate reads the session, creates the SDK clients and builds the views. It then starts
 * two GETs: loadShareInfo fills the header text and image, and loadShareContent parses the share
 * payload into shareContent. A grid tap needs shareContent loaded and its is_share equal to 1;
 * otherwise the user is sent to login (request 99) or shown a toast, and a successful login
 * reloads the content. Both requests show and dismiss the inherited loadingDialog.
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quateza.adapter.ShareAdapter;
import com.quateza.bean.ShareContent;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.CustomPopWindow;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享好友，朋友圈，qq等
 */
public class ShareFriendsActivity extends BaseWhiteActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private TextView rightText;
    private GridView gridView;
    private ImageView shareCenterImage;

    /**
     * May be empty when no one is logged in; it is appended to both request URLs.
     */
    private String session;
    private ShareAdapter adapter;
    /**
     * Stays null until loadShareContent succeeds; each share method reads it without a check, so
     * they are reached only after the null test in the grid listener.
     */
    private ShareContent shareContent = null;
    /**
     * Last "em" text from loadShareContent; it is empty until that response arrives.
     */
    private String message = "";

    QqShareListener qqListener = new QqShareListener();
    private IWXAPI wxApi;
    private Tencent tencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharefriends);
        session = PrefUtils.getString(this, "session");
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");

        initViews();
        loadShareInfo();
        loadShareContent();
    }

    private void initViews() {
        String title = this.getIntent().getStringExtra("title");
        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        rightText = (TextView) findViewById(R.id.top_right);
        gridView = (GridView) findViewById(R.id.gv_share);
        shareCenterImage = (ImageView) findViewById(R.id.img_shareCenter);
        // A missing or empty "title" extra falls back to the default heading.
        if(title == null || title.equals("")){
            titleText.setText("推荐分享");
        }else {
            titleText.setText(title);
        }

        adapter = new ShareAdapter(ShareFriendsActivity.this,5,0);
        gridView.setAdapter(adapter);

        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null shareContent means the content has not loaded or has failed. The login
                // screen opens only when no session is stored, but the toast is shown either way,
                // possibly with an empty message.
                if (shareContent == null) {
                    session = PrefUtils.getString(getApplicationContext(), "session");
                    if (session.equals("")) {
                        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivityForResult(loginIntent, 99);
                    }
                    ToastUtils.showToast(getApplicationContext(), message);
                    return;
                }
                // Only is_share equal to 1 allows sharing; any other value asks for a VIP upgrade.
                if (shareContent.getIs_share() != 1) {
                    ToastUtils.showToast(getApplicationContext(), "请升级VIP");
                    return;
                }
                // Grid cell order fixes the target: 0 WeChat chat, 1 WeChat Moments, 2 QQ, 3
                // Qzone, 4 the code-image screen.
                switch (position) {
                    case 0:
                        shareWebpageToWx(SendMessageToWX.Req.WXSceneSession);
                        break;
                    case 1:
                        shareWebpageToWx(SendMessageToWX.Req.WXSceneTimeline);
                        break;
                    case 2:
                        shareToQq();
                        break;
                    case 3:
                        shareToQzone();
                        break;
                    case 4:
                        // Opens ShareEwmActivity without extras; that screen reads the session and
                        // loads its own data.
                        Intent shareIntent = new Intent(getApplicationContext(), ShareEwmActivity.class);
                        startActivity(shareIntent);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.top_back:
                finish();
                break;
            // The header text opens WebPageModuleActivity as article type 12, titled with the text
            // loaded by loadShareInfo.
            case R.id.top_right:
                Intent intent = new Intent(getApplicationContext(), WebPageModuleActivity.class);
                intent.putExtra("type", "artical-detail");
                intent.putExtra("version", AppConstants.appVersion);
                intent.putExtra("platform", "android");
                intent.putExtra("article_type", 12);
                intent.putExtra("article_title", rightText.getText().toString());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        tencent.onActivityResult(requestCode, resultCode, data);
        // Content is reloaded only when login returns RESULT_OK, and loadShareInfo is not
        // repeated, so the header keeps what it first loaded.
        if(requestCode == 99 && resultCode == RESULT_OK){
            session = PrefUtils.getString(getApplicationContext(), "session");
            loadShareContent();//登录结束后再获取信息
        }
    }

    /**
     * 获取分享页标题和图片
     */
    private void loadShareInfo() {
        // GETs vipUserShareUrl plus the session; only an ec of 200 updates the header, and other
        // codes change nothing and show nothing.
        String url = AppConstants.vipUserShareUrl + session;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                String jsonStr = (String) t;
                try {
                    JSONObject respJson = new JSONObject(jsonStr);
                    int ec = respJson.getInt("ec");
                    if (ec == 200) {
                        JSONObject dataJson = respJson.getJSONObject("data");
                        String title = dataJson.getString("title");
                        String path = dataJson.getString("image");
                        rightText.setText(title);
                        // The header image is loaded from the returned "image" path into
                        // shareCenterImage through ImageLoader.
                        ImageLoader.getInstance().displayImage(path, shareCenterImage);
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
                // loadShareInfo and loadShareContent both start in onCreate and use the same
                // loadingDialog, so it is dismissed by whichever request finishes first.
                loadingDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    private void loadShareContent() {
        String url = AppConstants.userShareUrl + session;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                String jsonStr = (String) t;
                try {
                    JSONObject respJson = new JSONObject(jsonStr);
                    int ec = respJson.getInt("ec");
                    // Stored before the ec check so that the grid listener can later show it as a
                    // toast.
                    message = respJson.getString("em");
                    if (ec == 200) {
                        JSONObject dataJson = respJson.getJSONObject("data");
                        Gson gson = new Gson();
                        // The whole "data" object is mapped to ShareContent by Gson; a non-200
                        // reply or a parse error leaves the previous shareContent, or null, in
                        // place.
                        shareContent = gson.fromJson(dataJson.toString(), ShareContent.class);
                    }else {
                        ToastUtils.showToast(getApplicationContext(), message);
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
                loadingDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Inflates pop_code into a full-width popup centred on screen with the background dimmed to
     * alpha 0.6, then loads shareContent's code-image URL into the popup's WebView; shareContent
     * must not be null when this runs.
     */
    private void showQrPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_code, null);
        new CustomPopWindow.PopupWindowBuilder(this)
                .size(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)//显示大小
                .setView(contentView)//显示的布局
                .enableBackgroundDark(true)
                .setBgDarkAlpha(0.6f)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Log.e("TAG", "onDismiss");
                    }
                })
                .create()
                .showAtLocation(contentView, Gravity.CENTER, 0, 0);

        //显示网络二维码
        WebView qrWeb = (WebView) contentView.findViewById(R.id.wb_qr);
        WebSettings settings = qrWeb.getSettings();
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);

        qrWeb.setWebViewClient(new WebViewClient());
        qrWeb.setWebChromeClient(new WebChromeClient());
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        // The WebView settings above (file access, wide viewport, overview mode, DOM storage) are
        // applied before this load so that they take effect for it.
        qrWeb.loadUrl(shareContent.getCodeImg());
    }

    /**
     * Builds a webpage message from shareContent's URL, title and content, with a thumbnail
     * decoded from the share_logo resource.
     */
    private void shareWebpageToWx(int tagId) {
        WXWebpageObject wXWebpageObject = new WXWebpageObject();
        wXWebpageObject.webpageUrl = shareContent.getUrl();
        WXMediaMessage msg = new WXMediaMessage(wXWebpageObject);
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();

        Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
        msg.setThumbImage(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // A tagId of 0 maps to the chat scene and any other value to Moments, matching the
        // constants the grid listener passes.
        req.scene = tagId == 0 ? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Sends a req_type 1 share whose title, summary, target URL and image all come from
     * shareContent.
     */
    public void shareToQq() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareContent.getTitle());
        params.putString("summary",shareContent.getContent());
        params.putString("targetUrl", shareContent.getUrl());
        params.putString("imageUrl",shareContent.getImgPath());
        params.putString("appName",  getResources().getString(com.wintone.R.string.app_name));
        tencent.shareToQQ(this, params,qqListener);
    }

    public void shareToQzone() {
        final Bundle params = new Bundle();
        //分享类型
        params.putInt("req_type", 1);
        params.putString("title", shareContent.getTitle());
        params.putString("summary", shareContent.getContent());
        params.putString("targetUrl", shareContent.getUrl());
        // Qzone takes its image as a list, here holding only shareContent's single image path.
        ArrayList<String> imgUrl = new ArrayList<String>();
        imgUrl.add(shareContent.getImgPath());
        params.putStringArrayList("imageUrl", imgUrl);
        params.putString("appName",  getResources().getString(com.wintone.R.string.app_name));
        tencent.shareToQzone(this, params,qqListener);
    }

    /**
     * Implements IUiListener with empty methods, so the result of a QQ or Qzone share is ignored.
     */
    private class QqShareListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    }
}
