package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplyCardActivityTest extends Ui1ScreenTest {

    /** a bank of the hot list opens its application page */
    @Test
    public void hotBankOpensItsApplicationPage() {
        ApplyCardActivity a = launch(ApplyCardActivity.class, null);
        assertEquals("鸠要办卡", text(a, R.id.top_title));
        ListView banks = view(a, R.id.lv_applycard);
        tapRow(banks, 2);   // row 0 is the header
        assertEquals(android.view.View.VISIBLE, banks.getAdapter().getView(4, null, banks).findViewById(R.id.tv_biaoqian).getVisibility()); // 招商银行 is hot
        assertEquals(android.view.View.GONE, banks.getAdapter().getView(2, null, banks).findViewById(R.id.tv_biaoqian).getVisibility());

        Intent page = awaitStarted(a);
        assertEquals(WebviewServiceActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("建设银行信用卡", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/ui1/page/apply?bank=621700"));
    }
}
