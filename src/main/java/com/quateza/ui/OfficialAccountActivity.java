/*
 * Shows the official account page. loadInfo fetches a background image URL, a banner image URL and
 * the account image URL, and shows the first two through ImageLoader. The save button downloads
 * the account image on a worker thread, decodes it into a Bitmap, writes it with BitmapUtils and
 * asks the media scanner to index the file. The outcome is toasted on the UI thread. Saving
 * depends on wechatImageUrl, which only a successful loadInfo sets.
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.BitmapUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信公众号
 */
public class OfficialAccountActivity extends BaseWhiteActivity implements View.OnClickListener{

    private ImageView backButton,bgImage,bannerImage;
    private TextView titleText;
    private TextView saveButton;

    private String sessionId = "";
    /**
     * Stays empty until a 200 response arrives, and save clicks are ignored while it is empty. It
     * is written on the UI thread and read by the worker thread started on click.
     */
    private String wechatImageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_officialaccount);
        sessionId = PrefUtils.getString(this, "session");
        initViews();
        loadInfo();
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.top_back);
        titleText = (TextView)findViewById(R.id.top_title);
        bgImage = (ImageView)findViewById(R.id.img_official);
        bannerImage = (ImageView)findViewById(R.id.iv_top);
        saveButton = (TextView)findViewById(R.id.tv_savePic);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        titleText.setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.tv_savePic:
                if (!TextUtils.isEmpty(wechatImageUrl)) {
                    // The download runs on a separate thread because Android does not allow
                    // network I/O on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveImage(wechatImageUrl);
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * Runs on the worker thread. Any exception is caught and reported as a "保存失败" toast, including
     * the HttpURLConnection cast failing for a non-HTTP URL.
     */
    public void saveImage(String url) {
        try {
            URL picUrl = new URL(url);
            // 获得连接
            URLConnection conn = picUrl.openConnection();
            //获得文件的长度
            int contentLength = ((HttpURLConnection) conn).getContentLength();
            // 建立连接
            conn.connect();
            // 获得输入流
            InputStream is = conn.getInputStream();
            //输入流转换为bitmap，长度未知时使用默认缓冲区大小
            BufferedInputStream bis = contentLength > 0
                    ? new BufferedInputStream(is, contentLength)
                    : new BufferedInputStream(is);
            // decodeStream returns null when the bytes are not a decodable image. In that case
            // nothing is saved and no toast appears.
            Bitmap bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
            if (bitmap != null) {
                final String filePath = BitmapUtils.saveBitmap(bitmap);
                // The broadcast and the toast are posted to the UI thread, because this method
                // runs on the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //刷新指定文件下文件列表
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
                        ToastUtils.showToast(getApplicationContext(), "保存成功");
                    }
                });
            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(getApplicationContext(), "保存失败");
                }
            });
            e.printStackTrace();
        }
    }

    public void loadInfo() {
        HttpRequest.get(this, AppConstants.wechatPublicUrl + sessionId, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                handleResponse((String)data);
            }

            protected void handleResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (ec == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String bgUrl = dataObject.getString("bg_img");
                        String bannerUrl = dataObject.getString("banner");
                        // The key "wachat_img" must match the server's field name exactly. Setting
                        // this value enables the save button's work.
                        wechatImageUrl = dataObject.getString("wachat_img");
                        // ImageLoader fetches and sets both images asynchronously, so this handler
                        // returns before they appear.
                        ImageLoader.getInstance().displayImage(bgUrl, bgImage);
                        ImageLoader.getInstance().displayImage(bannerUrl, bannerImage);
                    } else {
                        // On a non-200 response the server's message is shown and wechatImageUrl
                        // keeps its earlier value, so save stays inert if nothing loaded before.
                        ToastUtils.showToast(getApplicationContext(), em);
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

}
