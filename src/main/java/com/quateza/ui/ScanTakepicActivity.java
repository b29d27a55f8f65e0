package com.quateza.ui;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * 拍照：拍到的照片放在 capturedBitmap，由 RealNamePicActivity 预览确认
 */
public class ScanTakepicActivity extends ScanBankActivity {

    /** 拍到的照片 */
    public static Bitmap capturedBitmap = null;

    private final int requestPreview = 222;

    @Override
    protected String getTitleText() {
        return "拍照";
    }

    @Override
    protected void onCaptured(Bitmap bitmap) {
        capturedBitmap = bitmap;
        startActivityForResult(new Intent(this, RealNamePicActivity.class), requestPreview);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //222 确认使用，111 重拍
        if (requestCode == requestPreview && resultCode == 222) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
