package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.quateza.jiujiu.R;
import com.quateza.qrcode.QrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DongTaiScanActivityTest extends Ui1ScreenTest {

    /** the typed amount gets a collection QR code of the default pay way */
    @Test
    public void amountGetsItsCollectionQrCode() throws Exception {
        openMerchant();
        DongTaiScanActivity a = launch(DongTaiScanActivity.class, new Intent().putExtra("title", "动态码收款"));
        Dialog amount = ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.et_money)).setText("88");
        amount.findViewById(R.id.tv_confirm).performClick();
        Intent scan = awaitStarted(a);
        assertEquals(QrCodeActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(a).receiveResult(scan, Activity.RESULT_CANCELED, null);

        ImageView qr = view(a, R.id.img_erweima);
        await(() -> qr.getDrawable() != null);
        assertEquals("¥\r88", text(a, R.id.tv_money));
    }
}
