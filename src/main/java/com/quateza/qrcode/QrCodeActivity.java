package com.quateza.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.quateza.qrcode.a.CameraManager;
import com.quateza.qrcode.b.CaptureHandler;
import com.quateza.qrcode.b.InactivityTimer;
import com.quateza.qrcode.c.FeedbackPlayer;
import com.quateza.qrcode.view.QrCodeFinderNewView;

import java.io.IOException;

/**
 * 扫一扫：打开摄像头识别二维码。
 * 传入：title 标题，money 金额（有则显示）；
 * 识别成功返回 RESULT_OK，"result" 为二维码内容；没有摄像头权限或无法打开摄像头时提示并关闭。
 */
public class QrCodeActivity extends AppCompatActivity implements SurfaceHolder.Callback, CaptureHandler.DecodeCallback {

    public static final String EXTRA_RESULT = "result";
    private static final int REQUEST_CAMERA = 1;

    private CaptureHandler captureHandler;
    private InactivityTimer inactivityTimer;
    private FeedbackPlayer feedbackPlayer;
    private SurfaceView surfaceView;
    private QrCodeFinderNewView finderView;
    private boolean hasSurface;
    private boolean permissionGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(Color.WHITE);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView backText = new TextView(this);
        backText.setText("返回");
        backText.setPadding(pad, pad, pad, pad);
        TextView titleText = new TextView(this);
        String title = getIntent().getStringExtra("title");
        titleText.setText(TextUtils.isEmpty(title) ? "扫一扫" : title);
        titleText.setTextSize(18);
        titleText.setGravity(Gravity.CENTER);
        bar.addView(backText);
        bar.addView(titleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(new View(this), new LinearLayout.LayoutParams(backText.getPaddingLeft() * 5, 1));
        root.addView(bar);
        String money = getIntent().getStringExtra("money");
        if (!TextUtils.isEmpty(money)) {
            TextView moneyText = new TextView(this);
            moneyText.setText("¥" + money);
            moneyText.setTextColor(Color.WHITE);
            moneyText.setTextSize(24);
            moneyText.setGravity(Gravity.CENTER);
            moneyText.setPadding(pad, pad, pad, pad);
            root.addView(moneyText);
        }
        FrameLayout preview = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        preview.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        finderView = new QrCodeFinderNewView(this);
        finderView.setVisibility(View.GONE);
        preview.addView(finderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CameraManager.init();
        inactivityTimer = new InactivityTimer(this);
        feedbackPlayer = new FeedbackPlayer(this);
        permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (permissionGranted) {
            initSurface();
        } else {
            Toast.makeText(this, "请允许使用相机权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionGranted) {
            initSurface();
        }
    }

    private void initSurface() {
        SurfaceHolder holder = surfaceView.getHolder();
        if (hasSurface) {
            openCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    private void openCamera(SurfaceHolder holder) {
        try {
            if (!CameraManager.get().openDriver(getApplicationContext(), holder)) {
                Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        finderView.setVisibility(View.VISIBLE);
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        feedbackPlayer.close();
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void handleDecodeResult(Result result) {
        inactivityTimer.onActivity();
        if (result == null || TextUtils.isEmpty(result.getText())) {
            if (captureHandler != null) {
                captureHandler.restartPreviewAndDecode();
            }
            return;
        }
        feedbackPlayer.playBeepSoundAndVibrate();
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT, result.getText());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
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
        hasSurface = false;
    }
}
