package com.quateza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateza.jiujiu.R;
import com.quateza.utils.ToastUtils;

/**
 * 拍摄银行卡
 * extra: code（请求码）；结果：scannedBitmap 为银行卡照片，extra "StringR"（char[] 卡号）
 * 本机没有银行卡识别引擎，卡号返回为空，由用户填写。
 */
public class ScanBankActivity extends BaseWhiteActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /** 拍到的银行卡照片 */
    public static Bitmap scannedBitmap = null;

    protected Camera camera;
    protected SurfaceView surfaceView;
    protected ImageView backButton;
    protected ImageView takePhotoButton;
    protected TextView titleText;
    private boolean taking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_bank);
        backButton = (ImageView) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceViwe);
        takePhotoButton = (ImageView) findViewById(R.id.take_photo);
        titleText.setText(getTitleText());
        backButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        surfaceView.getHolder().addCallback(this);
    }

    protected String getTitleText() {
        return "扫描银行卡";
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            camera = null;
            ToastUtils.showToast(getApplicationContext(), "无法打开相机");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.take_photo:
                if (camera == null || taking) {
                    return;
                }
                taking = true;
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera cam) {
                        taking = false;
                        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap == null) {
                            ToastUtils.showToast(getApplicationContext(), "拍照失败，请重试");
                            cam.startPreview();
                            return;
                        }
                        onCaptured(bitmap);
                    }
                });
                break;
        }
    }

    protected void onCaptured(Bitmap bitmap) {
        scannedBitmap = bitmap;
        Intent intent = new Intent();
        intent.putExtra("StringR", new char[0]);
        setResult(RESULT_OK, intent);
        finish();
    }
}
