package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ImageView;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EwmPayActivityTest extends Ui1ScreenTest {

    /** an order of the amount is made and its QR code shown for the customer to scan */
    @Test
    public void orderQrCodeIsShown() throws Exception {
        openMerchant();
        Intent extras = new Intent().putExtra("title", "扫一扫").putExtra("money", "12.50")
                .putExtra("scanShow", "2").putExtra("photoShow", "1");
        EwmPayActivity a = launch(EwmPayActivity.class, extras);
        ImageView qr = view(a, R.id.img_erweima);
        await(() -> qr.getDrawable() != null);
        assertEquals("请顾客使用支付宝或微信扫码付款", text(a, R.id.tv_tip));
        assertEquals("¥\r12.50", text(a, R.id.tv_money));
    }
}
