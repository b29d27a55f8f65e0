/*
 * Runs the splash screen, which ends by opening either the advert screen or the main screen.
 * onCreate starts two requests side by side. loadAdvertConfig sets the splash image, the advert
 * list and two display flags. checkPrivacyPolicy either shows a privacy dialog or goes straight to
 * requestPermissions. Only a grant for REQUEST_CODE_PERMISSIONS starts the two-second
 * SplashCountDownTimer, whose onFinish reads the flags and list to pick the next activity, then
 * finishes this one. A denial leads to the settings dialog, and coming back from settings asks
 * again, so the flow waits until the permissions are granted.
 */
package com.quateza.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateza.bean.AdvertBean;
import com.quateza.permission.PermissionCallback;
import com.quateza.permission.PermissionHelper;
import com.quateza.permission.PermissionRationaleListener;
import com.quateza.permission.PermissionRequest;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends BaseWhiteActivity implements PermissionCallback {
    public static final String APP_TAG = "TestApplication";
    private static final int REQUEST_CODE_PERMISSIONS = 122;
    private static final int REQUEST_CODE_SETTINGS = 123;
    private ImageView splashImage;
    private SplashCountDownTimer countDownTimer;
    /**
     * Both flags keep these defaults unless the advert response arrives before the timer ends.
     * With showAllFlag 2 and showFlag 0, onFinish takes the last branch and opens MainActivity
     * whenever advertList is empty.
     */
    private int showFlag = 0;
    private int showAllFlag = 2;
    private ArrayList<AdvertBean> advertList = new ArrayList<>();
    /**
     * Caches in memory and on disk and shows icon_start while loading and on failure.
     * resetViewBeforeLoading clears the view first, and RGB_565 uses 2 bytes per pixel instead of
     * ARGB_8888's 4.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
            .showImageOnLoading(R.drawable.icon_start).showImageOnFail(R.drawable.icon_start).bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true).resetViewBeforeLoading(true).build();

    /**
     * When this activity is not the task root, the app already has a running task, so it finishes
     * at once and skips the splash flow. It returns before the timer is created, which is why
     * onDestroy checks for null. The "againlogin" value is forced to "1" unless it is already "3".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        if (!isTaskRoot()) {
            finish();
            return;
        }
        String loginFlag = PrefUtils.getValue(getApplicationContext(), "againlogin");
        if (!loginFlag.equals("3")) {
            PrefUtils.putValue(getApplicationContext(), "againlogin", "1");
        }

        // 倒计时2s开始跳转
        countDownTimer = new SplashCountDownTimer(2 * 1000, 1000);
        splashImage = (ImageView) findViewById(R.id.img);
        // The timer is created but not started here, and the two requests run at the same time.
        // Whatever loadAdvertConfig has stored when the timer ends is what onFinish sees.
        loadAdvertConfig();
        checkPrivacyPolicy();
    }

    /**
     * Forwards the system result to PermissionHelper, which calls back onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Coming back from the settings screen repeats the same permission request. If it is still
     * denied, onPermissionsDenied reopens the settings dialog, so the loop ends only on a grant.
     * The permission list must match the one in requestPermissions.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SETTINGS) {
            PermissionHelper.with(this).requestCode(REQUEST_CODE_PERMISSIONS).permission(Manifest.permission.CAMERA,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale(new PermissionRationaleListener() {
                @Override
                public void showRequestPermissionRationale(int requestCode, final PermissionRequest request) {
                    PermissionHelper.rationaleDialog(LaunchActivity.this, request).show();
                }
            }).send();
        }
    }

    /**
     * This is the only place the countdown starts, so the splash cannot move on until every
     * requested permission is granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            countDownTimer.start();
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            ToastUtils.showToast(getApplicationContext(), "我们需要的权限被您禁止，请手动设置");
            PermissionHelper.settingDialog(this, REQUEST_CODE_SETTINGS).show();
        }
    }


    /**
     * 加载启动页广告
     */
    private void loadAdvertConfig() {
        // The timestamp is appended before signing, so sign_str covers the base URL, the session
        // and the time. It is added last so it is not part of its own input. The request passes no
        // cycle context and an 8000 ms timeout.
        String token = PrefUtils.getString(this, "session");
        String cacheUrl = AppConstants.bootImageUrl + token;
        cacheUrl += "&time_stamp=" + (System.currentTimeMillis());
        cacheUrl += "&sign_str=" + Md5Utils.signParams(cacheUrl);
        HttpRequest.get(null, cacheUrl, null, 8000L, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String s) {
                try {
                    JSONObject o = new JSONObject(s);
                    int code = o.getInt("ec");
                    // On ec 200 the splash image is loaded into the ImageView. Each "yd_img" entry
                    // becomes an AdvertBean, and "is_show" and "is_all_show" replace the flag
                    // defaults. Any other code, or a JSON error partway through, leaves the
                    // remaining values at their defaults.
                    if (code == 200) {
                        JSONObject oData = o.getJSONObject("data");
                        String qd_img = oData.getString("qd_img");
                        ImageLoader.getInstance().displayImage(qd_img, splashImage, imageOptions);
                        showFlag = oData.getInt("is_show");
                        JSONArray array_yd_img = oData.getJSONArray("yd_img");
                        for (int i = 0; i < array_yd_img.length(); i++) {
                            AdvertBean advertBean = new Gson().fromJson(array_yd_img.get(i).toString(), AdvertBean.class);
                            advertList.add(advertBean);
                        }
                        showAllFlag = oData.getInt("is_all_show");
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
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Type 3 changes nothing. Type 2 enables "icon_tag" and disables "icon_tag_1212", type 1 does
     * the reverse, and any other type disables both. A state is written only when it differs from
     * the current one. DONT_KILL_APP keeps the process alive after the change.
     */
    private void updateLauncherIcon(int type) {
        try {
            if (type == 3) {
                return;
            }
            PackageManager packageManager = getPackageManager();
            ComponentName componentName1 = new ComponentName(getBaseContext(), "com.quateza.ui.icon_tag");
            int expectedState1 = type == 2 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            if (packageManager.getComponentEnabledSetting(componentName1) != expectedState1) {
                packageManager.setComponentEnabledSetting(componentName1, expectedState1, PackageManager.DONT_KILL_APP);
            }
            ComponentName componentName2 = new ComponentName(getBaseContext(), "com.quateza.ui.icon_tag_1212");
            int expectedState2 = type == 1 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            if (packageManager.getComponentEnabledSetting(componentName2) != expectedState2) {
                packageManager.setComponentEnabledSetting(componentName2, expectedState2, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The timer runs for 2000 ms with 1000 ms ticks. Ticks do nothing, and all the routing happens
     * in onFinish.
     */
    class SplashCountDownTimer extends CountDownTimer {
        public SplashCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) { // 计时过程显示
        }

        /**
         * When showAllFlag is 1, the adverts are shown with code 1 whenever the list is not empty,
         * and "launch_id" is not touched. Otherwise, with showFlag 1, the adverts are shown with
         * code 2 only while "launch_id" is not "1", and "1" is then stored. For example, the first
         * launch sees no "launch_id", shows the adverts and stores "1", and later launches go
         * straight to MainActivity. With any other showFlag, the adverts are shown whenever the
         * list is not empty, and that flag's string (for example "0") is stored. An empty advert
         * list always leads to MainActivity.
         */
        @Override
        public void onFinish() { // 计时完毕时触发
            countDownTimer.cancel();
            if (showAllFlag == 1) {//每次都显示广告
                if (advertList.size() == 0) {
                    Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(LaunchActivity.this, AdvertActivity.class);
                    intent.putExtra("content", advertList);
                    intent.putExtra("code", 1);
                    startActivity(intent);
                    finish();
                }
            } else {//是否显示广告
                if (showFlag == 1) {//显示广告
                    String advertId = PrefUtils.getValue(LaunchActivity.this, "launch_id");
                    // Inside this branch showFlag is always 1, so the check compares the stored id
                    // with "1", and the second condition always holds.
                    if ((!advertId.equals(showFlag + "")) && showFlag != 0) {
                        if (advertList.size() == 0) {
                            Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            PrefUtils.putValue(LaunchActivity.this, "launch_id", showFlag + "");
                            Intent intent = new Intent(LaunchActivity.this, AdvertActivity.class);
                            intent.putExtra("content", advertList);
                            intent.putExtra("code", 2);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    if (advertList.size() == 0) {
                        Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        PrefUtils.putValue(LaunchActivity.this, "launch_id", showFlag + "");
                        Intent intent = new Intent(LaunchActivity.this, AdvertActivity.class);
                        intent.putExtra("content", advertList);
                        intent.putExtra("code", 2);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }

    }

    /**
     * 隐私政策
     */
    private void checkPrivacyPolicy() {
        // The dialog appears only when the server's id differs from the "privateId" stored by an
        // earlier confirm, so a new id shows it again. A matching id, a non-200 code, a JSON error
        // or a network failure all go straight to requestPermissions, so startup never stops at
        // this step. A network failure also shows the not_net toast.
        String token = PrefUtils.getString(getApplicationContext(), "session");
        HttpRequest.get(this, AppConstants.indexPopupWindowUrl + token, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            protected void handleResponse(String s) {
                try {
                    JSONObject o = new JSONObject(s);
                    int code = o.getInt("ec");
                    String msg = o.getString("em");
                    if (code == 200) {
                        JSONObject data = o.getJSONObject("data");
                        final String privateId = data.getString("id");
                        final String privateContent = data.getString("content");
                        String localPrivateId = PrefUtils.getValue(getApplicationContext(), "privateId");
                        if (!localPrivateId.equals(privateId)) {
                            showPrivacyDialog(privateId, privateContent);
                        } else {
                            requestPermissions();
                        }
                    } else {
                        requestPermissions();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    requestPermissions();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                requestPermissions();
                ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.not_net));
            }
        });
    }

    /**
     * The rationale listener shows PermissionHelper's explanation dialog for this request before
     * the system prompt is shown again.
     */
    private void requestPermissions() {
        PermissionHelper.with(this).requestCode(REQUEST_CODE_PERMISSIONS).permission(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE).rationale(new PermissionRationaleListener() {
            @Override
            public void showRequestPermissionRationale(int requestCode, final PermissionRequest request) {
                PermissionHelper.rationaleDialog(LaunchActivity.this, request).show();
            }
        }).send();
    }

    /**
     * The dialog cannot be cancelled by back or by an outside touch, so the user must press one of
     * its two buttons. The policy HTML is rendered in a WebView with its text zoom at 90 and
     * narrow-column layout.
     */
    public void showPrivacyDialog(final String privateId, String privateContent) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_private, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).create();
        dialog.setCancelable(false);
        dialog.setView(inflate);
        dialog.show();

        TextView confirmBtn = (TextView) inflate.findViewById(R.id.tv_confrim);
        TextView cancelBtn = (TextView) inflate.findViewById(R.id.tv_cancle);
        WebView contentTxt = (WebView) inflate.findViewById(R.id.tv_content);
        // Download links are handed to an ACTION_VIEW intent in the BROWSABLE category, because
        // the dialog's WebView does not download them itself.
        contentTxt.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        contentTxt.getSettings().setTextZoom(90);
        contentTxt.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Both overloads route a link the same way. http(s) links open in WebviewServiceActivity
        // with an empty title, and any other scheme goes to ACTION_VIEW, where a missing handler
        // is only logged. Returning true keeps the dialog's page as it is. The older String
        // overload covers devices that never call the WebResourceRequest one.
        contentTxt.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String weburl) {
                if (weburl.startsWith("http") || weburl.startsWith("https")) {
                    Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("url", weburl);
                    startActivity(intent);

                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(weburl)));
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                }


                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String weburl = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    weburl = request.getUrl().toString();
                } else {
                    weburl = request.toString();
                }

                if (weburl.startsWith("http") || weburl.startsWith("https")) {
                    Intent intent = new Intent(getApplicationContext(), WebviewServiceActivity.class);
                    intent.putExtra("title", "");
                    intent.putExtra("url", weburl);
                    startActivity(intent);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(weburl)));
                    } catch (Exception e) {
                        Log.d("Exception", e.toString());
                    }
                }


                return true;
            }
        });
        // A null base URL loads the server HTML as data, so links in it reach the client above
        // instead of resolving against a site.
        contentTxt.loadDataWithBaseURL(null, privateContent, "text/html; charset=utf-8", "utf-8", null);

        // Confirming stores the id so the dialog is not shown again until the server sends a
        // different id. It then starts the permission request and closes the dialog.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefUtils.putValue(getApplicationContext(), "privateId", privateId);
                requestPermissions();
                dialog.dismiss();
            }
        });

        // Declining closes the splash screen without requesting permissions. The id is not stored,
        // so the dialog appears again on the next launch.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });

    }


}
