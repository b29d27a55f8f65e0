/*
 * Shows the user's share poster from a JSON extra, then shares a screenshot of it to WeChat, QQ or
 * Qzone. onCreate reads the session, sets up both share SDKs, binds the views and measures the
 * content width, then fills the poster. loadShareData must run after bindViews because it sizes
 * and places the QR code from that width and from the stored layout params. A grid tap first saves
 * the scroll view to imagePath, which every share method then sends. A completed QQ or Qzone
 * share, or a broadcast with the WeChat-share action, calls reportShareSuccess, which sets
 * RESULT_OK when the server answers 200.
 */
package com.quateza.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quateza.adapter.ShareAdapter;
import com.quateza.jiujiu.R;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.AppConstants;
import com.quateza.utils.ToastUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ScreenshotUtils;
import com.quateza.views.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 自己的海报画面
 *
 */
public class ShareSignActivity extends BaseWhiteActivity {
    private TextView titleText;
    private ImageView backButton;
    private TextView rightText;
    private GridView shareGrid;
    private ScrollView scrollView;
    private LinearLayout addItemLayout;
    /**
     * Layout params of the QR image and of addItemLayout, captured in bindViews and later
     * rewritten by loadShareData to size the QR and to offset that layout.
     */
    private LinearLayout.LayoutParams qrLayoutParams;
    private RelativeLayout.LayoutParams addItemParams;
    private ImageView bgImage;
    private ImageView qrImage;
    private CircleImageView logoImage;
    private TextView personNameText,title1Text,value1Text, title2Text,value2Text,title3Text,value3Text;
    private TextView validText, sloganText;

    private IWXAPI wxApi;
    private Tencent tencentApi;
    private String sessionId = "";
    private String extraText = "";
    /**
     * Screen width minus 40dp, computed in bindViews; every QR size and offset in loadShareData is
     * scaled against this width.
     */
    private int contentWidth = 0;
    /**
     * Keeps onResume from registering shareReceiver a second time when the activity resumes again
     * after returning from a share app.
     */
    private boolean receiverRegistered = false;
    /**
     * One listener serves both QQ and Qzone shares and also receives the results that
     * onActivityResult forwards.
     */
    ShareUiListener shareListener = new ShareUiListener();
    /**
     * Single path where the poster screenshot is written before each share and read by every share
     * method, so each share overwrites the previous image.
     */
    String imagePath = AppConstants.cameraDir + "myewm_person_x.png";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharesign);
        // The session is appended to the share-completion URL in reportShareSuccess.
        sessionId = PrefUtils.getString(this, "session");
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");

        bindViews();
        loadShareData();
        fixBug();
    }

    private void fixBug() {
        if (Build.VERSION.SDK_INT >= 24) {
            // 设置空的VmPolicy，分享本地图片路径时不再检测文件Uri暴露
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs every time the user comes back from a share app, so registration happens
        // only on the first call.
        if (receiverRegistered) return;
        IntentFilter filter = new IntentFilter("Intent.ACTION_WXSHARE");
        // From API 33 the flag is passed explicitly; RECEIVER_NOT_EXPORTED keeps other apps from
        // delivering this action.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(shareReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(shareReceiver, filter);
        }
        receiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(shareReceiver);
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        rightText = (TextView) findViewById(R.id.top_right);

        scrollView = (ScrollView)findViewById(R.id.sv_scrollview);
        addItemLayout = (LinearLayout) findViewById(R.id.ll_add_new_item);
        bgImage = (ImageView) findViewById(R.id.img_bg);
        qrImage = (ImageView) findViewById(R.id.img_erweima);
        logoImage = (CircleImageView) findViewById(R.id.img_logo);
        logoImage.setBorderColor(getResources().getColor(R.color.backgroud));
        logoImage.setBorderWidth(DensityUtils.dp2px(getApplicationContext(), 3f));
        personNameText = (TextView) findViewById(R.id.tv_personName);
        title1Text = (TextView) findViewById(R.id.tv_title1);
        value1Text = (TextView) findViewById(R.id.tv_value1);
        title2Text = (TextView) findViewById(R.id.tv_title2);
        value2Text = (TextView) findViewById(R.id.tv_value2);
        title3Text = (TextView) findViewById(R.id.tv_title3);
        value3Text = (TextView) findViewById(R.id.tv_value3);
        validText = (TextView) findViewById(R.id.tv_valid);
        sloganText = (TextView) findViewById(R.id.tv_sentence);


        shareGrid = (GridView) findViewById(R.id.gv_share);
        addItemParams = (RelativeLayout.LayoutParams)addItemLayout.getLayoutParams();
        qrLayoutParams = (LinearLayout.LayoutParams)qrImage.getLayoutParams();
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        // The 40dp is converted to pixels before subtracting: on a 1080px-wide screen at density 3
        // this gives 1080 - 120 = 960.
        contentWidth = width - DensityUtils.dp2px(getApplicationContext(), 40f);

        rightText.setVisibility(View.GONE);
        titleText.setText(getIntent().getStringExtra("title"));


        ShareAdapter adapter = new ShareAdapter(getApplicationContext(), 2, 2);
        shareGrid.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Positions 0 and 1 go to a WeChat chat and the timeline, 2 to QQ and 3 to Qzone; any
        // other position only saves the file.
        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                File file = new File(imagePath);
                // The capture is requested before the switch because every share method reads the
                // image from imagePath.
                ScreenshotUtils.saveViewToFile(ShareSignActivity.this, scrollView, file);
                switch (position) {
                    case 0:
                        shareToWeChat(0);
                        break;
                    case 1:
                        shareToWeChat(1);
                        break;
                    case 2:
                        shareToQQ();
                        break;
                    case 3:
                        shareToQzone();
                        break;

                }
            }

        });


    }

    /**
     * Avatar options: no memory or disk cache, a placeholder drawable while loading and on
     * failure, RGB_565 bitmaps, and the view cleared before each load. The background and QR
     * images use the loader's defaults.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisc(false)
            .showImageOnLoading(R.drawable.zhanwei_avater).showImageOnFail(R.drawable.zhanwei_avater)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .resetViewBeforeLoading(true).build();

    /**
     * Parses the data extra and fills the poster. A JSONException, such as one from a missing key,
     * is printed and stops filling at that key, so views set earlier keep their new values.
     */
    private void loadShareData() {
        String bgImgUrl = "", imgHHR = "", imgWHR = "";
        try {
            String jsonStr = getIntent().getStringExtra("data");
            JSONObject object = new JSONObject(jsonStr);
            JSONObject obj1 = object.getJSONObject("backgroundImg");
            bgImgUrl = obj1.getString("url");
            imgWHR = obj1.getString("imgW");
            imgHHR = obj1.getString("imgH");
            String headImg = object.getString("headImg");
            String name = object.getString("name");
            JSONArray statisticsArray = object.getJSONArray("statisticsData");
            JSONObject shareObj = object.getJSONObject("shareQrcode");
            String qrImg = shareObj.getString("url");//二维码url
            String valid = shareObj.getString("valid");//二维码下方有效期
            String qrY = shareObj.getString("qrcodeY");//在图片中Y轴比例
            String qrX = shareObj.getString("qrcodeX");//在图片中X轴比例
            String qrW = shareObj.getString("qrcodeW");//在图片中宽度比例
            String slogan = object.getString("slogan");//文案口号
            // Only the first three statistics entries are shown, each value enlarged by two big
            // tags and followed by its unit 天, 次 or %. Further entries are ignored, and missing
            // ones leave their views unchanged.
            for (int i = 0; i < statisticsArray.length(); i++) {
                JSONObject pObj = statisticsArray.getJSONObject(i);
                String title = pObj.getString("title");
                String value1 = pObj.getString("value");
                if (i == 0) {
                    String action1 = "<font><big><big>"+value1+"</big></big></font>天";
                    title1Text.setText(title);
                    value1Text.setText(Html.fromHtml(action1));
                }else if(i==1){
                    String action2="<font><big><big>"+value1+"</big></big></font>次";
                    title2Text.setText(title);
                    value2Text.setText(Html.fromHtml(action2));
                }else if(i==2){
                    String action3 = "<font><big><big>"+value1+"</big></big></font>%";
                    title3Text.setText(title);
                    value3Text.setText(Html.fromHtml(action3));
                }
            }
            validText.setText(valid);
            personNameText.setText(name);
            sloganText.setText(slogan);
            ImageLoader.getInstance().displayImage(bgImgUrl, bgImage);
            // The avatar path is appended to a fixed base URL, while the background and QR URLs
            // are used as given.
            ImageLoader.getInstance().displayImage("https://api.poster.example/"+headImg, logoImage, imageOptions);
            ImageLoader.getInstance().displayImage(qrImg, qrImage );
            // When the image width is empty, the QR keeps its layout size and position, and the
            // divisions below are skipped.
            if(imgWHR.equals("")) return;
            // All QR geometry scales the image values by contentWidth/imgW. With contentWidth 960,
            // imgW 750 and qrcodeW 150, qrWidth is 960*150/750 = 192, used for both width and
            // height.
            double width = contentWidth*Double.parseDouble(qrW);
            int qrWidth = (int)(width/Double.parseDouble(imgWHR));

            qrLayoutParams.width = qrWidth;
            qrLayoutParams.height = qrWidth;
            qrImage.setLayoutParams(qrLayoutParams);
            // The imgH factor cancels, so the top margin is contentWidth*qrcodeY/imgW: qrcodeY
            // 1000 gives 960*1000/750 = 1280. Likewise qrcodeX 300 gives a left margin of
            // 960*300/750 = 384.
            double height = contentWidth * Double.parseDouble(imgHHR);
            double qrYV = height/Double.parseDouble(imgWHR)*Double.parseDouble(qrY)/Double.parseDouble(imgHHR);
            double qrXV = contentWidth * Double.parseDouble(qrX)/Double.parseDouble(imgWHR);

            // The margins go on addItemLayout, not on the QR image itself, truncated to whole
            // pixels.
            addItemParams.leftMargin = (int)qrXV;
            addItemParams.topMargin = (int)qrYV;
            addItemLayout.setLayoutParams(addItemParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Tells the server that the poster was shared, with a GET of the completion URL plus the
     * session. An ec of 200 sets RESULT_OK for the caller, and the server's em text is toasted
     * whatever ec is. Called from both the QQ listener and the WeChat-share receiver.
     */
    public void reportShareSuccess() {
        HttpRequest.get(this, AppConstants.completeSharePosterUrl + sessionId, new BaseHttpRequestCallback() {

                    @Override
                    protected void onSuccess(Object o) {
                        handleResponse((String) o);
                    }


                    protected void handleResponse(String o) {
                        try {
                            JSONObject jsonObject = new JSONObject(o);
                            int ec = jsonObject.getInt("ec");
                            String em = jsonObject.getString("em");
                            if (ec == 200) {
                                setResult(RESULT_OK);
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

                }
        );
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // QQ and Qzone report back through onActivityResult; forwarding the data here is what lets
        // shareListener's onComplete fire.
        Tencent.onActivityResultData(arg0, arg1, arg2, shareListener);

    }

    /**
     * Registered in onResume; it treats any broadcast with the WeChat-share action as a completed
     * share and reports it to the server.
     */
    BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reportShareSuccess();

        }
    };

    /**
     * 分享海报图片到微信
     * @param type  0为好友会话，其他为朋友圈
     */
    private void shareToWeChat(int type) {
        //imagePath是海报截图保存的路径
        WXImageObject imageObject = new WXImageObject();
        // The image is passed by local path, so the screenshot must already be saved at imagePath.
        imageObject.setImagePath(imagePath);
        WXMediaMessage mediaMessage = new WXMediaMessage(imageObject);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * Shares the saved poster file to QQ; the result arrives through onActivityResult and
     * shareListener.
     */
    public void shareToQQ() {
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imagePath);
        params.putString("appName", getResources().getString(com.wintone.R.string.app_name));
        tencentApi.shareToQQ(this, params, shareListener);
    }

    /**
     * Publishes the poster to Qzone as a one-item image list, using the same listener; only the
     * single saved file is included.
     */
    public void shareToQzone() {
        Bundle params = new Bundle();
        params.putInt("req_type", 3);
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(imagePath);
        params.putStringArrayList("imageUrl", imageUrls);
        params.putString("appName", getResources().getString(com.wintone.R.string.app_name));
        tencentApi.publishToQzone(this, params, shareListener);
    }

    /**
     * Only onComplete has an effect, reporting the share. Errors and cancellation are ignored, so
     * no result is set for them.
     */
    class ShareUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            reportShareSuccess();

        }

        @Override
        public void onError(UiError e) {

        }

        @Override
        public void onCancel() {

        }
    }

}
