package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The H5 module page's bridge events: dial, open a card page, upgrade to VIP. */
@RunWith(RobolectricTestRunner.class)
public class WebPageModuleTest extends Ui2TestBase {

    @Test
    public void pageEventsDialOpenPagesAndCompleteTheUpgrade() throws Exception {
        signIn("13800017001", "pass1234");
        WebPageModuleActivity page = open(WebPageModuleActivity.class, new Intent().putExtra("type", "artical-detail"));

        page.dispatchHtml5Event("to-phone", new JSONObject("{\"phone\":\"4008000000\"}"));
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008000000", dial.getDataString());

        page.dispatchHtml5Event("cardClick", new JSONObject("{\"url\":\"" + backend.url() + "/ui2/card.html\",\"title\":\"办卡\"}"));
        Intent card = nextIntent();
        assertEquals(WebviewServiceActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("办卡", card.getStringExtra("title"));

        page.dispatchHtml5Event("upgrade_vip", new JSONObject("{\"deposit_money\":1}"));
        Intent vip = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(ToVipActivcity.class.getName(), vip.getComponent().getClassName());
        assertEquals(2, vip.getIntExtra("type", 0));
        shadowOf(page).receiveResult(vip, Activity.RESULT_OK, null);
        driver.settle();
        List<String[]> sent = page.getSentEvents();
        assertEquals("complete_upgrade", sent.get(sent.size() - 1)[0]);
        assertEquals("{\"value\":\"2\"}", sent.get(sent.size() - 1)[1]);
    }
}
