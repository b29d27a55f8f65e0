/*
 * Loads the image named by the PATH extra, shows it in a crop view driven by a CropImage cropper,
 * and returns the path of the saved crop. initViews reads the screen size, then decodes the file;
 * if decoding yields null or throws, it shows a toast and closes. Pressing finish crops, saves and
 * sends the new path back under the same PATH key with RESULT_OK, while back closes without
 * setting a result.
 */
package com.quateza.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbFileUtil;
import com.ab.view.cropimage.CropImage;
import com.ab.view.cropimage.CropImageView;
import com.quateza.jiujiu.R;
import com.quateza.utils.ToastUtils;

import java.io.File;

/**
 * @Description 截取图片
 */
public class CropImageActivity extends BaseWhiteActivity implements View.OnClickListener {

    private static final String TAG = "CropImageActivity";
    private static final boolean DEBUG = true;
    private  CropImageView cropImageView;
    private TextView finishText;
    private TextView titleText;
    private ImageView backImage;
    private Bitmap bitmap;
    private CropImage cropper;
    /**
     * Replaced by the PATH extra in initViews before any use.
     */
    private String imagePath = TAG;
    // 屏幕的宽度
    public int screenWidth = 0;
    // 屏幕高度
    public int screenHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the reference to the decoded bitmap once the screen is no longer visible.
        if (bitmap != null)
            bitmap = null;
    }

    /**
     * 描述：初始化参数及控件
     */
    private void initViews() {
        this.initScreenSize();
        imagePath = getIntent().getStringExtra("PATH");

        cropImageView = (CropImageView) this.findViewById(R.id.crop_image);
        finishText = (TextView) findViewById(R.id.btn_choose_finish);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("裁剪图片");
        finishText.setText("完成");
        backImage = (ImageView) findViewById(R.id.iv_back);
        finishText.setOnClickListener(this);
        backImage.setOnClickListener(this);

        File file = new File(imagePath);
        try {
            bitmap = AbFileUtil.getBitmapFromSD(file, 1, 500, 500);
            // A null bitmap from the decoder counts as a failed load.
            if(bitmap == null){
                ToastUtils.showToast(getApplicationContext(),"图片无效");
                setResult(-1);
                finish();
                return;
            }
            this.showBitmap(bitmap);
        } catch (Exception e) {
            // An exception also closes the screen, but without setting a result.
            Log.e(TAG, "加载图片失败: " + imagePath, e);
            ToastUtils.showToast(getApplicationContext(),"图片无效");
            this.finish();
        }
    }

    /**
     * 描述：初始化屏幕参数
     */
    private void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;// 获取屏幕分辨率宽度
        screenHeight = dm.heightPixels;
    }

    /**
     * 描述：初始化
     * 
     * @param bitmap
     */
    private void showBitmap(Bitmap bitmap) {
        
        // 清除
        cropImageView.clear();

        // After clearing earlier state, the bitmap becomes both the shown image and the base
        // image; then the cropper is built on this view and handler and started on the same
        // bitmap.
        cropImageView.setImageBitmap(bitmap);
        cropImageView.setImageBitmapResetBase(bitmap, true);

        cropper = new CropImage(this, cropImageView, handler);
        cropper.crop(bitmap);
    }

    /**
     * 描述：按钮的响应事件
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_choose_finish) {
            // 选择
            String path = cropper.saveToLocal(cropper.cropAndSave());
            // DEBUG is a true constant, so the saved path is always logged.
            if (DEBUG)
                Log.i(TAG, "裁剪后图片的路径是 = " + path);
            Intent data = new Intent();
            data.putExtra("PATH", path);
            setResult(RESULT_OK, data);
            this.finish();
        } else if (i == R.id.iv_back) {
            // 返回监听
            this.finish();

        }
    }

    /**
     * 描述：裁剪过程的消息处理
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    };
}
