package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quateza.album.PickOrTakeImageActivity;

import backend.Ui1Api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EwmQrCodeActivityTest extends Ui1ScreenTest {

    /** The merchant's scan screen collecting 35.00, the camera allowed. */
    private EwmQrCodeActivity scanScreen() throws Exception {
        openMerchant();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return launch(EwmQrCodeActivity.class, new Intent().putExtra("title", "扫一扫").putExtra("money", "35.00")
                .putExtra("scanShow", "2").putExtra("photoShow", "1"));
    }

    /** the customer's pay code read by the camera starts the collection of the amount */
    @Test
    public void scannedPayCodeStartsCollection() throws Exception {
        EwmQrCodeActivity a = scanScreen();
        a.handleDecodeResult(new Result("134567890123456789", null, null, BarcodeFormat.QR_CODE));   // what the camera read

        Intent result = awaitStarted(a);
        assertEquals(PayProcessActivity.class.getName(), result.getComponent().getClassName());   // waits for the payer
        assertEquals("35.00", result.getStringExtra("money"));

        // the payer pays: the waiting screen's query at 3 s opens the result page
        PayProcessActivity waiting = launch(PayProcessActivity.class, result);
        Ui1Api.markCollected(backend.state, result.getStringExtra("orderNo"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent done = awaitStarted(waiting);
        assertEquals(PayResultActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("35.00", done.getStringExtra("money"));
    }

    /** a code of no pay channel fails at once: the failure page with the backend's message */
    @Test
    public void invalidPayCodeOpensTheFailurePage() throws Exception {
        EwmQrCodeActivity a = scanScreen();
        a.handleDecodeResult(new Result("934567890123456789", null, null, BarcodeFormat.QR_CODE));
        Intent failed = awaitStarted(a);
        assertEquals(MerOpenFailActivity.class.getName(), failed.getComponent().getClassName());
        assertEquals("交易失败", failed.getStringExtra("msg"));
    }

    /** a photo of the customer's pay code is decoded and starts the collection */
    @Test
    public void payCodeFromAPhotoStartsCollection() throws Exception {
        openMerchant();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BitMatrix code = new QRCodeWriter().encode("284567890123456789", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "paycode.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent extras = new Intent().putExtra("title", "扫一扫").putExtra("money", "20.00")
                .putExtra("scanShow", "2").putExtra("photoShow", "1");
        EwmQrCodeActivity a = launch(EwmQrCodeActivity.class, extras);
        click(a, com.quateza.jiujiu.R.id.iv_photo);
        Intent picker = awaitStarted(a);
        assertEquals(PickOrTakeImageActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", picked));

        Intent result = awaitStarted(a);
        assertEquals(PayProcessActivity.class.getName(), result.getComponent().getClassName());   // waits for the payer
        assertEquals("20.00", result.getStringExtra("money"));
    }
}
