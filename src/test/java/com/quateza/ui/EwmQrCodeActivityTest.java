package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EwmQrCodeActivityTest extends Ui1ScreenTest {

    /** the customer's pay code read by the camera pays the amount; the result screen follows */
    @Test
    public void scannedPayCodePaysTheAmount() throws Exception {
        openMerchant();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent extras = new Intent().putExtra("title", "扫一扫").putExtra("money", "35.00")
                .putExtra("scanShow", "2").putExtra("photoShow", "1");
        EwmQrCodeActivity a = launch(EwmQrCodeActivity.class, extras);
        a.handleDecodeResult(new Result("134567890123456789", null, null, BarcodeFormat.QR_CODE));   // what the camera read

        Intent result = awaitStarted(a);
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("35.00", result.getStringExtra("money"));
    }
}
