package com.quateza.ui;

import android.graphics.Bitmap;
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
 * extra: code（请求码）；结果：scannedBitmap 为银行卡照片；识别出卡号时另带 extra "StringR"（char[] 卡号）
 * 本机没有银行卡识别引擎，不返回卡号（结果不带 Intent），卡号由用户填写。
 */
public class ScanBankActivity extends BaseWhiteActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /** 拍到的银行卡照片 */
    public static Bitmap scannedBitmap = null;

    protected Camera camera;
    protected SurfaceView surfaceView;
    protected ImageView backButton;
    protected ImageView takePhotoButton;
    protected TextView titleText;
    /** 最近一帧预览（NV21） */
    private byte[] lastFrame = null;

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
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    lastFrame = data;
                }
            });
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            camera = null;
            ToastUtils.showToast(getApplicationContext(), "无法打开相机");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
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
                //拍下当前预览画面
                Bitmap bitmap = camera == null || lastFrame == null ? null : frameToBitmap(lastFrame, camera.getParameters().getPreviewSize());
                if (bitmap == null) {
                    ToastUtils.showToast(getApplicationContext(), "请将银行卡对准取景框");
                    return;
                }
                onCaptured(bitmap);
                break;
        }
    }

    /** NV21 预览帧转为图片 */
    private static Bitmap frameToBitmap(byte[] nv21, Camera.Size size) {
        int w = size.width, h = size.height;
        if (nv21.length < w * h * 3 / 2) {
            return null;
        }
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int lum = (nv21[y * w + x] & 0xff) - 16;
                int uv = w * h + (y >> 1) * w + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int c = Math.max(0, lum) * 1192;
                int r = Math.min(262143, Math.max(0, c + 1634 * v));
                int g = Math.min(262143, Math.max(0, c - 833 * v - 400 * u));
                int b = Math.min(262143, Math.max(0, c + 2066 * u));
                argb[y * w + x] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    protected void onCaptured(Bitmap bitmap) {
        scannedBitmap = bitmap;
        setResult(RESULT_OK);
        finish();
    }
}
