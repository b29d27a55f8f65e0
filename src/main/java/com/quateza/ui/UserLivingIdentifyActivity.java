/*
 * Lets the user capture a face image with the liveness activity and upload it to the server. The
 * button has two modes held in mode: in mode 1 it asks for camera and storage permission and
 * starts capture, and in mode 2 it uploads the captured image. Both permission requests use
 * requestCode, and the same code is reused to launch capture, so onPermissionsGranted and
 * onActivityResult can each recognise their own step. A successful capture stores imagePath and
 * faceBitmap and switches to mode 2. uploadFace then sends that bitmap in a signed request and
 * closes the screen when the server returns an image url.
 */
package com.quateza.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.quateza.permission.PermissionCallback;
import com.quateza.permission.PermissionHelper;
import com.quateza.permission.PermissionRationaleListener;
import com.quateza.permission.PermissionRequest;
import com.quateza.fp.OfflineFaceLivenessActivity;
import com.quateza.fp.utils.ImageDecoder;
import com.quateza.jiujiu.R;
import com.quateza.utils.AppConstants;
import com.quateza.utils.BitmapUtils;
import com.quateza.utils.CommonUtils;
import com.quateza.utils.Md5Utils;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.ToastUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLivingIdentifyActivity extends BaseRedActivity implements PermissionCallback {
    private TextView titleView;
    private ImageView backView;
    private ImageView photoView;
    private Button identifyButton;
    /**
     * Taken from the launching intent's "title" extra and shown in the top bar by bindListeners.
     */
    private String title;


    public UserLivingIdentifyActivity() {
    }

    /**
     * Read once in onCreate and appended to the upload URL, so a session changed later in
     * preferences is not seen by this screen.
     */
    private String sessionId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_living_identify);
        sessionId = PrefUtils.getString(this, "session");
        title = getIntent().getStringExtra("title");
        // initViews must run before bindListeners, because the listeners are attached to the views
        // it looks up.
        initViews();
        bindListeners();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.top_title);
        backView = (ImageView) findViewById(R.id.top_back);
        identifyButton = (Button) findViewById(R.id.btn_identify);
        photoView = (ImageView) findViewById(R.id.iv_photo);
    }

    private void bindListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(title);

        // Tapping the photo always starts a new capture, whatever the mode, so the user can retake
        // a face image after the button has switched to upload.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.with(UserLivingIdentifyActivity.this)
                        .requestCode(requestCode)
                        .permission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .rationale(new PermissionRationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int i, PermissionRequest permissionRequest) {
                                PermissionHelper.rationaleDialog(UserLivingIdentifyActivity.this, permissionRequest).show();
                            }
                        })
                        .request();
            }
        });
        identifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 repeats the photo tap's permission request; granting it leads to
                // onPermissionsGranted, which starts capture.
                if (mode == 1) {
                    PermissionHelper.with(UserLivingIdentifyActivity.this)
                            .requestCode(requestCode)
                            .permission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
                            .rationale(new PermissionRationaleListener() {
                                @Override
                                public void showRequestPermissionRationale(int i, PermissionRequest permissionRequest) {
                                    PermissionHelper.rationaleDialog(UserLivingIdentifyActivity.this, permissionRequest).show();
                                }
                            })
                            .request();
                } else {
                    // imagePath is only set by a successful capture result, so this catches an
                    // upload attempt before any capture.
                    if (TextUtils.isEmpty(imagePath)) {
                        ToastUtils.showToast(UserLivingIdentifyActivity.this, "请先上传人脸采集照");
                        return;
                    }
                    // faceBitmap can still be null if decoding or scaling failed; the click then
                    // does nothing and shows no message.
                    if (faceBitmap == null) {
                        return;
                    }
                    RequestParams params = new RequestParams();
                    // The scaled bitmap is written to a file by BitmapUtils.saveBitmap, and that
                    // file is sent as the "image" multipart part.
                    params.addFormDataPart("image", new File(BitmapUtils.saveBitmap(faceBitmap)));
                    // These two fixed form fields go with every upload from this screen.
                    params.addFormDataPart("type", 5);
                    params.addFormDataPart("uploadtype", 1);
                    uploadFace(params);
                }
            }
        });
    }

    /*************权限处理****************/

    public final int requestCode = 6;

    /**
     * 把权限结果交给 PermissionHelper 处理
     **/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionHelper checks the results and calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the camera and storage request uses this code, so any other grant is ignored.
        if (requestCode == this.requestCode) {
            // 启动人脸采集
            Intent intent = new Intent(UserLivingIdentifyActivity.this, OfflineFaceLivenessActivity.class);
            // Capture is started under the same request code, so onActivityResult can tell its
            // result apart.
            intent.putExtra("faceStatus", 1);
            startActivityForResult(intent, this.requestCode);
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == this.requestCode) {
            ToastUtils.showToast(this, "获取相机权限失败");
        }
        // When a permission is permanently denied, a dialog leading to the app settings is
        // offered; its code 110 has no branch in onActivityResult.
        boolean shouldShow = PermissionHelper.hasAlwaysDeniedPermission(this, perms);
        if (shouldShow) {
            PermissionHelper.settingDialog(this, 110).show();
        }
    }

    /**
     * Starts at 1 and is switched to 2 only after a capture yields a usable bitmap; nothing here
     * sets it back to 1.
     */
    private int mode = 1;//1.采集，2.上传  按钮状态
    private String imagePath;
    private Bitmap faceBitmap;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                // The liveness activity returns the file path of its chosen image in the
                // "bestimage_path" extra.
                imagePath = intent.getStringExtra("bestimage_path");
                Bitmap bitmap = ImageDecoder.decode(this, imagePath);
                // The upload uses the scaled copy; if scaling returns null, the early return keeps
                // the screen in capture mode.
                faceBitmap = BitmapUtils.scaleBitmap(bitmap, 800);
                if (faceBitmap == null) {
                    return;
                }

                // The preview shows the full decoded bitmap, while the scaled faceBitmap is the
                // one uploaded.
                photoView.setImageBitmap(bitmap);
                mode = 2;
                identifyButton.setText("上传");
            } else {
                ToastUtils.showToast(getApplicationContext(), "采集图片失败");
            }
        }
    }

    private void uploadFace(RequestParams params) {
        // The signature is computed over the URL that already contains the session and timestamp,
        // and appended last, so it covers both values.
        String url = AppConstants.uploadLivingImgUrl + sessionId;
        String timeUrl = url + "&time_stamp=" + System.currentTimeMillis();
        String tokenUrl = timeUrl + "&sign_str=" + Md5Utils.signParams(timeUrl);
        // The callback shows a progress dialog in onStart and removes it in onFinish, around both
        // success and failure.
        HttpRequest.post(tokenUrl, params, new BaseHttpRequestCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((String) o);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtils.showToast(getBaseContext(), "上传失败");
            }

            @Override
            public void onProgress(int progress, long networkSpeed, boolean done) {
            }

            @Override
            public void onStart() {
                super.onStart();
                CommonUtils.showProgressDialog("正在上传图片...", UserLivingIdentifyActivity.this);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                CommonUtils.dismissProgressDialog();
            }

            public void handleResponse(String result) {
                super.onSuccess(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // The server's em message is shown whatever ec is; only ec 200 goes on to
                    // check the url.
                    ToastUtils.showToast(getApplicationContext(), em);

                    if (ec == 200) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // An ec of 200 with an empty url still counts as a failed upload; a
                        // non-empty url closes the screen.
                        if (object.getString("url").equals("")) {
                            ToastUtils.showToast(getApplicationContext(), "图片上传失败");
                        } else {
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or lacks ec, em, data or url, is only
                    // logged, and the screen stays as it was.
                    e.printStackTrace();
                }
            }

        });

    }


}
