/*
 * Hosts an HTML5 page in the uzmap ExternalActivity and turns named events from the page into
 * native actions: finishing with a result, opening VIP upgrade screens, logging out after a
 * password change, storing login data, dialing, composing an SMS, scanning a bank card and taking
 * a photo. Results of the screens it launches come back in onActivityResult, are parsed there and
 * sent to the page with sendEventToHtml5. SMS and camera events first ask for permission through
 * PermissionHelper; onPermissionsGranted then resumes the pending action, using values the event
 * left in fields such as smsContent. photoPath and photoType are saved in the instance state, so a
 * camera result can still be handled if the activity is recreated while the camera app is open.
 */
package com.quateza.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.quateza.bean.PersonBean;
import com.quateza.permission.PermissionCallback;
import com.quateza.permission.PermissionHelper;
import com.quateza.permission.PermissionRationaleListener;
import com.quateza.permission.PermissionRequest;
import com.quateza.db.PersonDBManager;
import com.quateza.utils.AppConstants;
import com.quateza.utils.BitmapUtils;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.DensityUtils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;
import com.uzmap.pkg.openapi.ExternalActivity;
import com.uzmap.pkg.openapi.Html5EventListener;
import com.uzmap.pkg.openapi.WebViewProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPageModuleActivity extends ExternalActivity implements PermissionCallback {

    /**
     * Request code for ScanBankActivity; its result is turned into a digits-only card number for
     * the page.
     */
    private int REQUEST_SCAN_CARD = 100;
    private static final int REQUEST_SEND_SMS = 101;
    private static final int REQUEST_CAMERA = 102;
    private static final int REQUEST_OTHER = 103;
    /**
     * If a result with RESULT_OK comes back under this code, onActivityResult closes this page.
     */
    private static final int REQUEST_CLOSE = 120;
    private static final int REQUEST_TAKE_PHOTO = 122;

    /**
     * Holds the last number received from the "telphone" or "to-phone" event.
     */
    private String phoneNumber = "";
    /**
     * Raw JSON from the "to-sms" event, kept until permission is granted; sendSms later reads
     * "phone" and "content" from it.
     */
    private String smsContent = "";
    private PersonDBManager personDbManager = null;// 用户表操作实类

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        // Restores the capture target, so the REQUEST_TAKE_PHOTO result can find the file after
        // the activity is recreated.
        if (savedInstanceBundle != null) {
            photoPath = savedInstanceBundle.getString("photoPath");
            // If the key is missing, the current value (1 by default) is kept.
            photoType = savedInstanceBundle.getInt("photoType", photoType);
        }
        // The database manager must exist before any event arrives, because the password and login
        // events write to it.
        personDbManager = CommonUtils.getPersonDBManager(this);
        DensityUtils.adjustScreen(this);
        // Listeners are registered once per creation; each listener's name must match the event
        // name the page fires.
        registerHtml5Listeners();
    }


    @Override
    protected void onPageFinished(WebViewProvider webViewProvider, String s) {
        super.onPageFinished(webViewProvider, s);

        ((ViewGroup) this.getWindow().getDecorView()).setBackgroundColor(getResources().getColor(android.R.color.white));
        DensityUtils.adjustScreen(this);
    }

    /**
     * 注册与html5的交互接口
     */
    public void registerHtml5Listeners() {
        // This event and "company_authentication" both report RESULT_OK to the caller and close
        // the page.
        addHtml5EventListener(new Html5EventListener("profitEvent") {
            @Override
            public void onReceive(WebViewProvider provider, Object params) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        addHtml5EventListener(new Html5EventListener("company_authentication") {
            @Override
            public void onReceive(WebViewProvider provider, Object params) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        addHtml5EventListener(new Html5EventListener("card-add") {
            @Override
            public void onReceive(WebViewProvider provider, Object params) {
                // Sets the result but leaves the page open; the caller gets RESULT_OK whenever the
                // page later finishes.
                setResult(Activity.RESULT_OK);
            }
        });

        addHtml5EventListener(new Html5EventListener("feedbackClose") {
            @Override
            public void onReceive(WebViewProvider provider, Object params) {
                // Closes without setting a result, so the caller gets the default RESULT_CANCELED
                // unless "card-add" set one earlier.
                finish();
            }
        });

        // 根据押金类型打开对应的升级页面
        addHtml5EventListener(new Html5EventListener("upgrade_vip") {
            @Override
            public void onReceive(WebViewProvider provider, Object params) {
                // Expects JSON with an integer deposit_money. 2 opens YajinVipActivcity, 1 or 5
                // opens ToVipActivcity with type 2, and any other value does nothing. Both screens
                // use request code 906, which onActivityResult handles.
                String data = params.toString();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int deposit_money = jsonObject.getInt("deposit_money");
                    if (deposit_money == 2) {
                        Intent yajinIntent = new Intent(getApplicationContext(), YajinVipActivcity.class);
                        startActivityForResult(yajinIntent, 906);
                    } else if (deposit_money == 1 || deposit_money == 5) {
                        Intent intent = new Intent(getApplicationContext(), ToVipActivcity.class);
                        intent.putExtra("type", 2);
                        startActivityForResult(intent, 906);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // 修改密码成功后清除登录信息
        addHtml5EventListener(new Html5EventListener("change-pwd-success") {
            @Override
            public void onReceive(WebViewProvider provider, Object params) {

                //  清除配置文件
                PrefUtils.clear(getApplicationContext());
                //	清除用户表数据
                PersonBean personBean = new PersonBean();
                personDbManager.savePerson(personBean);
                //  通知退出登录
                Intent intent = new Intent("Intent.ACTION_NOLOGIN");
                sendBroadcast(intent);
                WebPageModuleActivity.this.finish();
                // The toast uses the application context, so it still appears after the activity
                // has finished.
                ToastUtils.showToast(getApplicationContext(), "请重新登录！");
            }
        });

        addHtml5EventListener(new Html5EventListener("telphone") {
            @Override
            public void onReceive(WebViewProvider provider, Object params) {
                // This event's payload is the bare number string, while "to-phone" sends JSON with
                // a "phone" key.
                phoneNumber = params.toString();
                dialPhone(phoneNumber);
            }
        });

        addHtml5EventListener(new Html5EventListener("to-sms") {
            @Override
            public void onReceive(WebViewProvider provider, Object params) {
                smsContent = params.toString();
                // Below API 23 permissions are granted at install time, so the SMS is composed at
                // once.
                if (Build.VERSION.SDK_INT >= 23) {
                    PermissionHelper.with(WebPageModuleActivity.this)
                            .requestCode(REQUEST_SEND_SMS)
                            .permission(new String[]{Manifest.permission.SEND_SMS})
                            .rationale(new PermissionRationaleListener() {
                                @Override
                                public void showRequestPermissionRationale(int i, PermissionRequest permissionRequest) {
                                    PermissionHelper.rationaleDialog(WebPageModuleActivity.this, permissionRequest).show();
                                }
                            }).request();
                } else {
                    sendSms();
                }
            }
        });

        addHtml5EventListener(new Html5EventListener("to-phone") {
            @Override
            public void onReceive(WebViewProvider provider, Object params) {
                String data = params.toString();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing "phone" key throws JSONException, which is only logged, and no
                    // dialer opens.
                    phoneNumber = jsonObject.getString("phone");
                    dialPhone(phoneNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        addHtml5EventListener(new Html5EventListener("scan-card") {
            @Override
            public void onReceive(WebViewProvider provider, Object params) {
                if (Build.VERSION.SDK_INT >= 23) {
                    PermissionHelper.with(WebPageModuleActivity.this)
                            .requestCode(REQUEST_CAMERA)
                            .permission(new String[]{Manifest.permission.CAMERA})
                            .rationale(new PermissionRationaleListener() {
                                @Override
                                public void showRequestPermissionRationale(int i, PermissionRequest permissionRequest) {
                                    PermissionHelper.rationaleDialog(WebPageModuleActivity.this, permissionRequest).show();
                                }
                            }).request();
                } else {
                    // Same launch as the REQUEST_CAMERA branch of onPermissionsGranted, used when
                    // no runtime permission is needed.
                    Intent bankIntent = new Intent(WebPageModuleActivity.this, ScanBankActivity.class);
                    bankIntent.putExtra("code", 4);
                    startActivityForResult(bankIntent, REQUEST_SCAN_CARD);
                }
            }
        });

        addHtml5EventListener(new Html5EventListener("cardClick") {
            @Override
            public void onReceive(WebViewProvider provider, Object params) {
                String data = params.toString();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Both url and title are required; if either is missing, the exception is
                    // logged and no page opens.
                    String url = jsonObject.getString("url");
                    String title = jsonObject.getString("title");
                    Intent webIntent = new Intent(WebPageModuleActivity.this, WebviewServiceActivity.class);
                    webIntent.putExtra("url", url);
                    webIntent.putExtra("title", title);
                    startActivity(webIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        addHtml5EventListener(new Html5EventListener("getPicture") {
            @Override
            public void onReceive(WebViewProvider provider, Object params) {
                String data = params.toString();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // photoType is stored before capture, so the result can report which photo was
                    // taken.
                    photoType = jsonObject.getInt("photoType");
                    takePhoto();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        addHtml5EventListener(new Html5EventListener("set_pwd_success") {
            @Override
            public void onReceive(WebViewProvider provider, Object params) {
                try {
                    JSONObject jsonObject = new JSONObject(params.toString());
                    // The whole payload is mapped to a PersonBean with Gson, and its
                    // plum_session_api value becomes the stored session that loadUserInfo reads
                    // later.
                    PersonBean dbUserBean = new Gson().fromJson(jsonObject.toString(), PersonBean.class);
                    personDbManager.savePerson(dbUserBean);
                    PrefUtils.putString(WebPageModuleActivity.this, "session", jsonObject.getString("plum_session_api"));

                    // Custom broadcast action given as a literal string; listeners must use the
                    // same text.
                    Intent intent = new Intent("Intent.ACTION_INSERT_MAIN");
                    sendBroadcast(intent);
                    setResult(Activity.RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Default is 1 until a "getPicture" event sets it; it is sent back to the page with the photo
     * path.
     */
    int photoType = 1;
    private String photoPath;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are needed to handle a camera result that arrives after the activity is
        // recreated.
        outState.putString("photoPath", photoPath);
        outState.putInt("photoType", photoType);
    }

    private void takePhoto() {
        // The millisecond timestamp gives each capture its own file name under
        // AppConstants.imageDir.
        String cropPhotoName = "temp_" + System.currentTimeMillis();
        photoPath = AppConstants.imageDir + cropPhotoName + ".jpg";
        File temp = new File(photoPath);
        // Creates the image directory if needed, so the camera app can write the file.
        temp.getParentFile().mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, new File(photoPath).getAbsolutePath());
            uri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            uri = Uri.fromFile(new File(photoPath));
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera writes to photoPath; onActivityResult reads it back under REQUEST_TAKE_PHOTO.
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /***************** 权限回调接口  *****************/

    /**
     * 把权限结果交给 PermissionHelper 处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper checks the results and calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the SMS and camera codes resume an action; any other grant is ignored.
        switch (requestCode) {
            case REQUEST_SEND_SMS:
                sendSms();
                break;
            case REQUEST_CAMERA:
                Intent bankIntent = new Intent(this, ScanBankActivity.class);
                bankIntent.putExtra("code", 4);
                startActivityForResult(bankIntent, REQUEST_SCAN_CARD);
                break;
        }
    }

    private void sendSms() {
        try {
            // smsContent must be JSON with "phone" and "content"; a missing key is logged and
            // nothing opens.
            JSONObject jsonObject = new JSONObject(smsContent);
            String ph = jsonObject.getString("phone");
            String content = jsonObject.getString("content");
            // A number that fails isGlobalPhoneNumber is skipped without any message.
            if (PhoneNumberUtils.isGlobalPhoneNumber(ph)) {
                // SENDTO with an smsto: Uri opens a messaging app with the body filled in; the
                // user still sends the message.
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + ph));
                intent.putExtra("sms_body", content);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        ToastUtils.showToast(this, "获取短信权限失败");
        switch (requestCode) {
            default:
                // When a permission is permanently denied, a dialog leading to the app settings is
                // shown under settingsRequestCode.
                boolean shouldShow = PermissionHelper.hasAlwaysDeniedPermission(this, perms);
                if (shouldShow) {
                    PermissionHelper.settingDialog(this, settingsRequestCode).show();
                }
        }
    }

    /**
     * Request code of the settings dialog; onActivityResult has no branch for it.
     */
    private final int settingsRequestCode = 300;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描银行卡结果，只保留数字
        if (requestCode == REQUEST_SCAN_CARD) {
            // data is null when the scanner returns without an intent, and then nothing is sent to
            // the page.
            if (data != null) {
                // Only digits from the "StringR" character array are kept. For example, '1','
                // ','2','-','3' becomes "123".
                char[] chinese = data.getCharArrayExtra("StringR");
                String bankRe = "";
                for (int i = 0; i < chinese.length; i++) {
                    if (isNumeric(String.valueOf(chinese[i]))) {
                        bankRe = bankRe + chinese[i];
                    }
                }
                // bankRe holds only digits, so the concatenated text is valid JSON, for example
                // {"value":"123"}.
                String str = "{\"value\":\"" + bankRe + "\"}";
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    sendEventToHtml5("scancard", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_CLOSE) {
            if (resultCode == Activity.RESULT_OK) {
                WebPageModuleActivity.this.finish();
            }
        } else if (requestCode == 906) {
            // Both upgrade screens report back under 906. On RESULT_OK the page is told that the
            // upgrade is complete, a refresh broadcast is sent, and the user record is reloaded
            // from the server.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject jsonObject = new JSONObject("{\"value\":\"2\"}");
                    sendEventToHtml5("complete_upgrade", jsonObject);
                    //  刷新用户信息
                    Intent intent = new Intent("Intent.ACTION_INSERT_EQUIP");
                    sendBroadcast(intent);
                    loadUserInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                String str = "{\"path\":\"";
                try {
                    // The captured file is decoded and saved again through BitmapUtils, and the
                    // page receives the path of the new file plus photoType as a string, for
                    // example {"path":"<saved path>","photoType":"1"}.
                    str = str + BitmapUtils.saveBitmap(BitmapUtils.decodeFile(photoPath)) + "\",\"photoType\":\"" + photoType + "\"}";
                    JSONObject jsonObject = new JSONObject(str);
                    sendEventToHtml5("takepic", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 判断一个字符是否是数字
     */
    public boolean isNumeric(String str) {
        // "[0-9]*" also matches an empty string. Since each call here passes a single character,
        // only digits pass: "7" gives true and "-" gives false.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    private void dialPhone(String str) {
        Intent dialIntent = new Intent();
        dialIntent.setAction(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in, so no CALL_PHONE permission
        // is needed.
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialIntent.setData(Uri.parse("tel:" + str));
        startActivity(dialIntent);
    }


    /**
     * 获取用户信息
     */
    public void loadUserInfo() {
        // The session is read from preferences on each call, so a value stored by
        // "set_pwd_success" is used.
        String url = AppConstants.personalInfoUrl + PrefUtils.getString(this, "session");
        HttpRequest.get(this, url, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object data) {
                parseUserInfo((String) data);
            }

            protected void parseUserInfo(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ec = jsonObject.getInt("ec");
                    // Only ec 200 overwrites the stored user record; other codes are ignored
                    // without a message.
                    if (ec == 200) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        PersonBean dbUserBean = new Gson().fromJson(object.toString(), PersonBean.class);
                        personDbManager.savePerson(dbUserBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failed request only reaches the base handler, so the stored user record keeps
                // its old values.
                super.onFailure(errorCode, msg);
            }
        });
    }
}
