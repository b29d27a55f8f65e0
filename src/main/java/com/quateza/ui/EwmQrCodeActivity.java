/*
 * Runs a camera scan screen that collects a payment of the amount passed in the intent, turning a
 * scanned or image-decoded code into an order lookup. onResume requests camera permission, and a
 * grant lazily inflates a SurfaceView from a ViewStub; the camera driver opens once the surface
 * exists, and handleDecodeResult receives each decoded Result. The code text goes to the
 * order-scan URL with the session and money, and the response's payStatus picks which result
 * screen opens. The shared hasSurface flag decides whether initSurface opens the camera at once or
 * waits for surfaceCreated, and onPause clears it after releasing the handler and driver. Every
 * failed lookup sets it back to true, reopens the surface and restarts scanning.
 */
package com.quateza.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.google.gson.Gson;
import com.google.zxing.Result;
import com.quateza.album.PickOrTakeImageActivity;
import com.quateza.bean.OrderScanBean;
import com.quateza.permission.PermissionCallback;
import com.quateza.permission.PermissionHelper;
import com.quateza.permission.PermissionRationaleListener;
import com.quateza.permission.PermissionRequest;
import com.quateza.jiujiu.R;
import com.quateza.qrcode.a.CameraManager;
import com.quateza.qrcode.b.CaptureHandler;
import com.quateza.qrcode.b.InactivityTimer;
import com.quateza.qrcode.b.ResultDialog;
import com.quateza.qrcode.c.FeedbackPlayer;
import com.quateza.qrcode.view.QrCodeFinderNewView;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.QrImageDecoder;
import com.quateza.utils.ToastUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EwmQrCodeActivity extends BaseWhiteActivity implements SurfaceHolder.Callback, PermissionCallback, CaptureHandler.DecodeCallback {
    private CaptureHandler captureHandler;
    private QrCodeFinderNewView finderView;
    /**
     * True when the surface is taken as ready: initSurface then opens the camera directly instead
     * of registering for surfaceCreated. surfaceCreated and every retry path set it;
     * surfaceDestroyed and onPause clear it.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    /**
     * Shown only when handleDecodeResult gets a null Result; its retry callback calls restartScan.
     */
    private ResultDialog resultDialog = new ResultDialog();
    private ViewStub viewStub;
    private SurfaceView surfaceView;
    private FeedbackPlayer feedbackPlayer;

    private ImageView backButton;
    private ImageView dtScanButton;
    private ImageView photoButton;
    private TextView titleText;
    private TextView moneyText;
    private LinearLayout dtScanLayout;
    private String session;
    private OrderScanBean orderScan;
    private String scanShow;
    private String photoShow;

    /**
     * Request codes for activity results and the permission request. requestCamera links
     * onResume's permission request to the grant and deny callbacks, and requestPickImage marks
     * the image picker's result.
     */
    private final int requestPay = 124;
    private final int requestPayResult = 125;
    private final int requestCamera = 126;
    private final int requestPickImage = 909;
    /**
     * Replaced in onCreate by the "money" intent extra, and again by the extra returned under
     * requestPay; it is shown in moneyText and sent as the money query parameter.
     */
    private String money = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before setContentView, because a window feature can't be requested once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ewm_qr_code);
        feedbackPlayer = new FeedbackPlayer(this);
        // Session and extras are read before initViews, which uses money, scanShow and photoShow
        // to fill the header and choose which buttons to show.
        session = PrefUtils.getString(this, "session");
        money = getIntent().getStringExtra("money");
        scanShow = getIntent().getStringExtra("scanShow");
        photoShow = getIntent().getStringExtra("photoShow");
        initViews();
        // Only prepares CameraManager and the inactivity timer; the camera itself opens later,
        // after onResume's permission request is granted and a surface exists.
        initCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the raw result to PermissionHelper with this activity as its PermissionCallback.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> grantedPermissions) {
        if (requestCode == requestCamera) {
            // A camera grant is what first creates the surface; without it the scan view stays
            // hidden behind its background.
            initSurface();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPermissions) {
        if (requestCode == requestCamera) {
            ToastUtils.showToast(getApplicationContext(), "获取相机权限失败");
        }

        // This check runs for any request code: if a denied permission can no longer be asked for,
        // it shows a dialog pointing to settings under code 110.
        if (PermissionHelper.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            PermissionHelper.defaultSettingDialog(this, 110)
                    .show();
        }
    }

    private void initViews() {
        finderView = (QrCodeFinderNewView) findViewById(R.id.qr_code_view_finder);
        viewStub = (ViewStub) findViewById(R.id.qr_code_view_stub);
        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        moneyText = (TextView) findViewById(R.id.tv_money);
        dtScanLayout = (LinearLayout) findViewById(R.id.ll_dtscan);
        dtScanButton = (ImageView) findViewById(R.id.iv_dtscan);
        photoButton = (ImageView) findViewById(R.id.iv_photo);
        titleText.setText(getIntent().getStringExtra("title"));
        moneyText.setText("¥ "+money);
        // Starts false so the first initSurface registers the surface callback instead of opening
        // a camera on a surface that doesn't exist yet.
        hasSurface = false;
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // scanShow "2" offers a switch to EwmPayActivity. It passes the same title, money and
        // flags on, then finishes this screen so only one payment screen stays open.
        if(scanShow.equals("2")){
            dtScanButton.setVisibility(View.VISIBLE);
            dtScanButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                      Intent intent = new Intent(EwmQrCodeActivity.this, EwmPayActivity.class);
                    intent.putExtra("title",getIntent().getStringExtra("title"));
                    intent.putExtra("money",money);
                    intent.putExtra("scanShow",scanShow);
                    intent.putExtra("photoShow",photoShow);
                    startActivity(intent);
                    finish();
                }
            });
        }else {
            dtScanButton.setVisibility(View.GONE);
        }
        // photoShow "1" offers decoding from a picked image; extra_nums 1 limits the picker to one
        // image, which comes back under requestPickImage.
        if(photoShow.equals("1")){
            photoButton.setVisibility(View.VISIBLE);
            photoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(EwmQrCodeActivity.this,PickOrTakeImageActivity.class);
                    intent.putExtra("extra_nums", 1);
                    intent.putExtra("title", "选择图片");
                    startActivityForResult(intent, requestPickImage);
                }
            });
        }else {
            photoButton.setVisibility(View.GONE);
        }
    }

    private void initCamera() {
        // Must run before any CameraManager.get call in openCamera or onPause.
        CameraManager.init();
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestPay:
                if (resultCode == RESULT_OK) {

                  // Takes the amount returned from the pay screen, then sets hasSurface so
                  // initSurface opens the camera immediately and scanning restarts with the new
                  // money.
                  money = data.getStringExtra("money");
                    hasSurface = true;
                    initSurface();
                    restartScan();
                }
                break;
            case requestPayResult:
                // A successful payment result closes the scanner; any other result reopens the
                // camera so the user can scan again.
                if (resultCode == RESULT_OK){
                    finish();
                }else {
                    hasSurface = true;
                    initSurface();
                }

                break;
            case requestPickImage:
                // A null intent means the picker returned nothing: the camera is reopened and no
                // decode runs.
                if (data == null) {
                    hasSurface = true;
                    initSurface();
                    return;
                }
                // Only the first path is used, matching the picker's limit of one; the decode is
                // asynchronous and its text arrives in handleImageResult.
                ArrayList<String> list = data.getStringArrayListExtra("data");
                String imagePath = list.get(0);
                decodeImage(imagePath);

            default:
                break;
        }
    }

    /**
     * Turns an image Uri into a file path by reading MediaStore's DATA column. When the resolver
     * returns no cursor, it falls back to the Uri's own path.
     */
    private String getImagePath(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{
                MediaStore.Images.Media.DATA
        }, null, null, null);
        String imgPath;
        if (cursor == null) {
            imgPath = uri.getPath();
        } else {
            // Reads the first row only, since a single Uri names one image.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            imgPath = cursor.getString(columnIndex);
            cursor.close();
        }

        return imgPath;
    }

    private void decodeImage(String imgPath) {
        // Decoding runs in an AsyncTask's background work, and the task holds this activity only
        // through a WeakReference.
        new DecodeImageTask(this, imgPath).execute(imgPath);
    }

    public void handleImageResult(String result) {
        // A null result means no code could be read from the image: the camera comes back and a
        // retry toast is shown.
        if (result == null) {
            hasSurface = true;
            initSurface();
            ToastUtils.showToast(getApplicationContext(), "无法识别，请重新拍摄，或选择更加清楚的二维码图片");
        } else {
            // Goes to queryOrder directly, so unlike submitAuthCode there is no empty-string check
            // and loadingDialog is not shown first.
            queryOrder(result);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests CAMERA and WRITE_EXTERNAL_STORAGE under requestCamera on every resume; if a
        // rationale is needed, PermissionHelper's dialog explains it before asking again.
        PermissionHelper.with(this)
                .requestCode(requestCamera)
                .permission(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new PermissionRationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, PermissionRequest request) {
                        PermissionHelper.rationaleDialog(EwmQrCodeActivity.this, request).show();
                    }
                })
                .send();
    }

    private void initSurface() {
        // A ViewStub can be inflated only once, because it removes itself from the layout, so the
        // inflated SurfaceView is kept and reused on later calls.
        if (surfaceView == null) {
            viewStub.setLayoutResource(R.layout.layout_surface_view);
            surfaceView = (SurfaceView) viewStub.inflate();
        }

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The surface already exists, so no callback would come; the camera is opened now.
            openCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // The type setting matters only on old Android versions, where a camera preview needed
            // a push-buffers surface.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        feedbackPlayer.close();
        // A non-null handler means the camera was opened. The handler stops decoding and is
        // dropped so openCamera builds a fresh one, hasSurface and the callback are cleared so the
        // next initSurface registers again, and the driver is closed. Any exception along the way
        // finishes the activity.
        if (captureHandler != null) {
            try {
                captureHandler.quitSynchronously();
                captureHandler = null;
                hasSurface = false;
                if (surfaceView != null) {
                    surfaceView.getHolder().removeCallback(this);
                }
                CameraManager.get().closeDriver();
            } catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (inactivityTimer != null) {
            // The timer exists once onCreate has run; shutting it down here stops it from
            // outliving the activity.
            inactivityTimer.shutdown();
        }
        super.onDestroy();
    }


    /**
     * Each decode resets the inactivity timer and plays the beep and vibration. A null Result
     * opens the retry dialog; otherwise the code text goes to submitAuthCode.
     */
    public void handleDecodeResult(Result result) {
        inactivityTimer.onActivity();
        feedbackPlayer.playBeepSoundAndVibrate();
        if (result == null) {
            resultDialog.show(this, new ResultDialog.ResultCallback() {
                @Override
                public void onRetry() {
                    restartScan();
                }
            });
        } else {
            submitAuthCode(result.getText());
        }
    }

    private void openCamera(SurfaceHolder surfaceHolder) {
        try {
            // A false return from openDriver, or a RuntimeException, leaves the screen as it is
            // with no finder. An IOException closes the activity instead.
            if (!CameraManager.get().openDriver(getApplicationContext(), surfaceHolder)) {
                return;
            }
        } catch (IOException e) {
            finish();
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        // The finder is shown and the background placeholder hidden only after the driver has
        // opened.
        finderView.setVisibility(View.VISIBLE);
        findViewById(R.id.qr_code_view_background).setVisibility(View.GONE);
        // An existing handler is kept, so paths that reopen without a pause don't stack handlers;
        // onPause nulls it, so the next open after a pause builds a new one.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this);
        }
    }

    private void restartScan() {
        // Does nothing until a handler exists; a failed restart is only logged, leaving the screen
        // as it is.
        if (captureHandler != null) {
            try {
                captureHandler.restartPreviewAndDecode();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Skipped when hasSurface is already true, because initSurface has then opened the camera
        // and a second openDriver would follow.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After this, initSurface waits for a new surfaceCreated before opening the camera again.
        hasSurface = false;
    }

    /**
     * Null before the camera first opens and after onPause.
     */
    public Handler getCaptureHandler() {
        return captureHandler;
    }

    private void submitAuthCode(String authCode) {
        // Null or empty code text is dropped without a request.
        if (!TextUtils.isEmpty(authCode)) {
            loadingDialog.show();
            queryOrder(authCode);
        }
    }

    /**
     * 查询订单信息
     */
    private void queryOrder(String authCode) {
        // The authCode is URL-encoded so separators in scanned text can't break the query: for
        // example "a b&c" becomes "a%20b%26c". The session is appended right after the base URL,
        // and payType is fixed at 1.
        HttpRequest.get(this, AppConstants.createOrderScanUrl + session + "&payType=1&authCode=" + Uri.encode(authCode)+"&money="+money, new BaseHttpRequestCallback() {
            @Override
            protected void onSuccess(Object o) {
                handleResponse((String) o);
            }

            // The loading dialog is dismissed first on every path. An ec of 200 maps data to an
            // OrderScanBean; any other code, or unparsable JSON, shows a toast and resumes
            // scanning.
            protected void handleResponse(String t) {
                loadingDialog.dismiss();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(t);
                    int code = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    if (code == 200) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        orderScan = gson.fromJson(object.toString(), OrderScanBean.class);
                        // payStatus "1" opens PayResultActivity with the money, "2" opens
                        // MerOpenFailActivity with the server's em message, and any other value
                        // opens PayProcessActivity with the orderNo. Each branch finishes this
                        // screen.
                        if (orderScan.getPayStatus().equals("1")) {
                            Intent intent = new Intent(EwmQrCodeActivity.this, PayResultActivity.class);
                            intent.putExtra("title", "交易结果");
                            intent.putExtra("money", money);
                            startActivity(intent);
                            finish();
                        } else if (orderScan.getPayStatus().equals("2")) {
                            Intent intent = new Intent(EwmQrCodeActivity.this, MerOpenFailActivity.class);
                            intent.putExtra("title", "交易结果");
                            intent.putExtra("msg", em);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(EwmQrCodeActivity.this, PayProcessActivity.class);
                            intent.putExtra("title", "交易结果");
                            intent.putExtra("orderNo", orderScan.getOrderNo());
                            intent.putExtra("money", money);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        ToastUtils.showToast(getApplicationContext(), em);
                        hasSurface = true;
                        initSurface();
                        restartScan();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getApplicationContext(), "数据解析失败，请重试");
                    hasSurface = true;
                    initSurface();
                    restartScan();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                loadingDialog.dismiss();
                // A network failure resumes scanning the same way a rejected code does, so the
                // user can scan again without leaving.
                hasSurface = true;
                initSurface();
                restartScan();
            }
        });
    }
    /**
     * A static nested class with a WeakReference, so the running task doesn't keep a finished
     * activity alive; if the activity is gone when decoding ends, the result is dropped.
     */
    static class DecodeImageTask extends AsyncTask<String, Void, String> {
        private WeakReference<Activity> activityRef;
        private String imagePath;

        public DecodeImageTask(Activity activity, String imagePath) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.imagePath = imagePath;
        }

        @Override
        protected String doInBackground(String... params) {
            // The params are ignored, and decoding uses the imagePath given to the constructor,
            // which decodeImage also passes to execute.
            return decode(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so handleImageResult may touch views and start requests.
            showResult(result);
        }

        protected String decode(String[] params) {
            String result = QrImageDecoder.decodeFile(imagePath);
            return result;
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            // The cast holds because decodeImage is the only shown place that creates this task,
            // and it passes an EwmQrCodeActivity.
            EwmQrCodeActivity activity = (EwmQrCodeActivity) activityRef.get();
            if (activity != null) {
                activity.handleImageResult(result);
            }
        }
    }
}
