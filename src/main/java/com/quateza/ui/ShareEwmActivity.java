/*
 * Shows a list of promotional code images fetched for the logged-in session, and lets the user
 * share or save a rendered picture of one row. onCreate reads the stored session, creates the QQ
 * and WeChat SDK clients, builds the list and then requests the images. The response fills
 * codeImgList, sets isShare and message, and refreshes the adapter. Each row action first checks
 * the session, sending the user to LoginActivity with request code 99 when it is empty, and then
 * checks the isShare flag. It then renders the row's layout to a PNG under AppConstants.cameraDir
 * and passes that path to a share method, and onActivityResult forwards results to the QQ SDK and
 * reloads after login.
 */
package com.quateza.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.quateza.adapter.ShareImageAdapter;
import com.quateza.bean.CodeImgBean;
import com.quateza.listener.ItemActionListener;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ScreenshotUtils;
import com.quateza.utils.ToastUtils;
import com.quateza.views.ProgressLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享推广码
 */
public class ShareEwmActivity extends BaseWhiteActivity {

    private ImageView backButton;
    private TextView titleText;
    private ListView listView;
    private ProgressLinearLayout progressLayout;

    /**
     * An empty string means no login; the value is appended to the request URL and read again from
     * PrefUtils before each row action and after the login screen returns.
     */
    private String session = "";
    /**
     * Holds the server's "em" text from the last response; it is the toast shown when an action is
     * tried without a session, so it stays empty until a response has arrived.
     */
    private String message = "";

    private Tencent tencent;
    private IWXAPI wxApi;
    private List<CodeImgBean> codeImgList = new ArrayList<>();

    /**
     * One listener is shared by the QQ and Qzone shares; all its callbacks do nothing.
     */
    QqShareListener qqListener = new QqShareListener();
    /**
     * Set from "is_share" on a successful load; only the value 1 lets a row be shared or saved,
     * and it stays 0 until then.
     */
    private int isShare = 0;//是否能分享
    /**
     * The adapter is built on codeImgList itself, so clearing and refilling that list and calling
     * notifyDataSetChanged is enough to redraw the rows.
     */
    private ShareImageAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareewm);
        // Read before loadShareImages runs, because that request appends the session to its URL.
        session = PrefUtils.getString(this, "session");
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
        initViews();
        loadShareImages();
        allowFileUriExposure();
    }

    /**
     * 7.0及以上设置空的VmPolicy，允许分享文件Uri
     */
    private void allowFileUriExposure() {
        // On API 24 and above this installs a VM policy built from an empty builder, so the file
        // paths handed to the share SDKs are not reported by StrictMode's file-URI check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * ListView显示及事件监听
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        listView = (ListView) findViewById(R.id.lv_shareImg);
        progressLayout = (ProgressLinearLayout) findViewById(R.id.ll_progress);

        // The adapter receives the same list instance that loadShareImages later refills.
        adapter = new ShareImageAdapter(codeImgList, getApplicationContext());
        listView.setAdapter(adapter);
        titleText.setText("分享");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Here position selects the target (0 WeChat chat, 1 WeChat Moments, 2 QQ, 3 Qzone, 4 save
        // only), and actionType is the list row being acted on.
        adapter.setItemClickListener(new ItemActionListener() {
            @Override
            public void onItemAction(int position, int actionType) {
                // Read again because the stored session may have changed since onCreate, for
                // example after a login.
                session = PrefUtils.getString(getApplicationContext(), "session");
                if (session.equals("")) {
                    ToastUtils.showToast(getApplicationContext(), message);
                    Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivityForResult(loginIntent, 99);
                    return;
                }
                if (isShare != 1) {
                    ToastUtils.showToast(getApplicationContext(), "请升级VIP");
                    return;
                }
                // The row index goes into the file name, so row 2 maps to cameraDir +
                // "myewm_person2.png"; an existing file is reused for later shares of the same
                // row.
                String imgPath = AppConstants.cameraDir + "myewm_person" + actionType + ".png";
                File file = new File(imgPath);
                RelativeLayout layout = null;
                View itemView = null;
                switch (position) {
                    case 0:
                        if (!file.exists()) {
                            // getChildAt counts only visible children, so the row index is offset
                            // by the first visible position: with row 5 and first visible row 3
                            // this gives child 2. A row scrolled off screen yields null, no file
                            // is written, and the share below still gets the path.
                            itemView = listView.getChildAt(actionType - listView.getFirstVisiblePosition());
                            if (itemView != null) {
                                layout = (RelativeLayout) itemView.findViewById(R.id.rl_imgewm);
                                ScreenshotUtils.saveViewToFile(ShareEwmActivity.this,layout, file);
                            }
                        }
                        shareImageToWx(imgPath, SendMessageToWX.Req.WXSceneSession);
                        break;
                    case 1:
                        if (!file.exists()) {
                            itemView = listView.getChildAt(actionType - listView.getFirstVisiblePosition());
                            if (itemView != null) {
                                layout = (RelativeLayout) itemView.findViewById(R.id.rl_imgewm);
                                ScreenshotUtils.saveViewToFile(ShareEwmActivity.this, layout, file);
                            }
                        }
                        shareImageToWx(imgPath, SendMessageToWX.Req.WXSceneTimeline);
                        break;
                    case 2:
                        if (!file.exists()) {
                            itemView = listView.getChildAt(actionType - listView.getFirstVisiblePosition());
                            if (itemView != null) {
                                layout = (RelativeLayout) itemView.findViewById(R.id.rl_imgewm);
                                ScreenshotUtils.saveViewToFile(ShareEwmActivity.this, layout, file);
                            }
                        }
                        shareImageToQq(imgPath);
                        break;
                    case 3:
                        if (!file.exists()) {
                            itemView = listView.getChildAt(actionType - listView.getFirstVisiblePosition());
                            if (itemView != null) {
                                layout = (RelativeLayout) itemView.findViewById(R.id.rl_imgewm);
                                ScreenshotUtils.saveViewToFile(ShareEwmActivity.this, layout, file);
                            }
                        }
                        shareImageToQzone(imgPath);
                        break;
                    case 4:
                        // Unlike the share cases, saving renders the row again whenever it is
                        // visible, overwriting any earlier file, and shows the path in the toast.
                        itemView = listView.getChildAt(actionType - listView.getFirstVisiblePosition());
                        if (itemView != null) {
                            layout = (RelativeLayout) itemView.findViewById(R.id.rl_imgewm);
                            ScreenshotUtils.saveViewToFile(ShareEwmActivity.this, layout, file);
                            ToastUtils.showToast(getApplicationContext(), "保存成功，保存地址为" + imgPath);
                        }
                        break;
                }
            }
        });

    }

    /**
     * Sends a GET to userMultyShareUrl plus the session and expects JSON with "ec", "em" and a
     * "data" object holding "title", "is_share" and a "codeImg" array.
     */
    public void loadShareImages() {
        String url = AppConstants.userMultyShareUrl + session;
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object t) {
                String jsonStr = (String) t;
                try {
                    JSONObject respJson = new JSONObject(jsonStr);
                    int ec = respJson.getInt("ec");
                    // Stored before the ec check, so both the error toast and a later login prompt
                    // show the server's text.
                    message = respJson.getString("em");
                    if (ec == 200) {
                        JSONObject dataJson = respJson.getJSONObject("data");
                        String title = dataJson.getString("title");
                        titleText.setText(title);
                        isShare = dataJson.getInt("is_share");
                        // Cleared before refilling, so a reload after login does not add the rows
                        // twice.
                        codeImgList.clear();
                        JSONArray codeList = dataJson.getJSONArray("codeImg");
                        for (int i = 0; i < codeList.length(); i++){
                            Gson gson = new Gson();
                            // Each array element is turned back into its JSON string and mapped to
                            // a CodeImgBean by Gson.
                            CodeImgBean codeImg = gson.fromJson(codeList.get(i).toString(), CodeImgBean.class);
                            codeImgList.add(codeImg);
                        }
                        adapter.notifyDataSetChanged();

                    }else {
                        ToastUtils.showToast(getApplicationContext(), message);
                    }

                } catch (JSONException e) {
                    // On a parse error only the stack trace is printed; the list, title and
                    // isShare keep their earlier values.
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
                // The progress view is shown when the request starts and hidden in onFinish.
                progressLayout.showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressLayout.hideProgress();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to the Tencent client lets a QQ or Qzone share finish and reach
        // qqListener.
        tencent.onActivityResult(requestCode, resultCode, data);
        // Request 99 is the login screen; the list reloads whenever a session is stored now,
        // whatever the resultCode.
        if (requestCode == 99) {
            session = PrefUtils.getString(this, "session");
            if (!session.equals("")) {
                loadShareImages();
            }
        }
    }

    private void shareImageToWx(String filePath, int tagId) {
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(filePath);

        WXMediaMessage msg = new WXMediaMessage(imgObj);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // A tagId of 0 maps to the chat scene and any other value to Moments; callers pass the
        // SDK's scene constants.
        req.scene = tagId == 0 ? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    public void shareImageToQq(String imgPath) {
        final Bundle params = new Bundle();
        // Sends an image share with req_type 5, pointing at the rendered local file through
        // imageLocalUrl.
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", imgPath);
        params.putString("appName",  getResources().getString(com.wintone.R.string.app_name));
        tencent.shareToQQ(this, params, qqListener);

    }

    public void shareImageToQzone(String imgPath) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 3);
        // The Qzone request takes its image as a list, which here holds only the one rendered
        // path.
        ArrayList<String> imgUrl = new ArrayList<String>();
        imgUrl.add(imgPath);
        params.putStringArrayList("imageUrl", imgUrl);
        params.putString("appName",  getResources().getString(com.wintone.R.string.app_name));
        tencent.publishToQzone(this, params, qqListener);
    }

    /**
     * Implements IUiListener with empty methods, so a share's success, error or cancel is not
     * reported to the user.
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
