package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyPosChooseActivotyTest extends Ui1ScreenTest {

    /** the online way opens the purchase form; a finished purchase closes the choice too */
    @Test
    public void onlineWayOpensPurchaseAndReturnsItsSuccess() {
        BuyPosChooseActivoty a = launch(BuyPosChooseActivoty.class, new Intent().putExtra("title", "购买设备"));
        await(() -> text(a, R.id.tv_title).equals("购买须知"));
        tapRow((ListView) view(a, R.id.lv_buyType), 1);

        Intent buy = awaitStarted(a);
        assertEquals(BuyPosActivoty.class.getName(), buy.getComponent().getClassName());
        assertEquals("在线购买", buy.getStringExtra("title"));
        shadowOf(a).receiveResult(buy, Activity.RESULT_OK, null);
        assertTrue(a.isFinishing());
    }
}
