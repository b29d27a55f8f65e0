package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.bean.ShoukuanBean;
import com.quateza.jiujiu.R;
import com.quateza.start.AppDriver;
import com.quateza.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.State;
import backend.StubBackend;
import backend.Ui1Api;
import backend.Ui2Api;

/** Quick-pay collection on the new collection screen (a VIP member's, from the home tile), then the month's transaction records; the VIP gate on the old screen. */
@RunWith(RobolectricTestRunner.class)
public class CollectPaymentTest extends Ui2TestBase {

    /** From the launcher to MainActivity (no adverts), a tap on the home tile (0 card, 1 QR, 2 quick); the screen it opened. */
    static Activity tapTile(AppDriver driver, StubBackend backend, int tile) throws Exception {
        LaunchActivityTest.splash(backend).adverts.clear();
        MainActivity main = MainActivityTest.start(driver);
        AppDriver.tapItem((AdapterView<?>) main.findViewById(R.id.gv_shoukuan), tile);
        for (int i = 0; i < 20 && driver.peekNext() == null; i++) driver.run(250);
        return driver.next();
    }

    @Test
    public void quickPayCollectionOpensItsPageAndShowsInTheRecords() throws Exception {
        State.User u = signIn("13800011001", "pass1234");
        Ui1Api.addCard(backend.state, u, "6214830000000006", "13800011001"); // a credit card of the card manager
        u.info.put("u_auth_status", 3); // real name passed review
        u.info.put("transeform_user_status", 6);
        String reply = get("/api.php?map=receiveUp&type=2&payType=3&plum_session_api=" + PrefUtils.getString(app, "session"));
        Ui2Api.markPaid(backend.state, orderNo(reply)); // VIP paid
        ShoukuanNewActivity collect = (ShoukuanNewActivity) tapTile(driver, backend, 2); // 快捷收款: a VIP member's new screen
        driver.settle();
        ((EditText) collect.findViewById(R.id.et_money)).setText("100");
        assertEquals("手续费：1.60元", ((TextView) collect.findViewById(R.id.tv_shouxufei)).getText().toString());
        click(collect, R.id.btn_confirm);
        driver.settle();
        Intent page = nextIntent();
        assertEquals(WebviewSKActivity.class.getName(), page.getComponent().getClassName());
        String no = Uri.parse(page.getStringExtra("url")).getQueryParameter("no");
        Ui2Api.markCollected(backend.state, no); // the card was charged on the quick-pay page (test code)

        OrderListsActivity records = open(OrderListsActivity.class, new Intent().putExtra("title", "交易记录"));
        assertEquals("100.00元", ((TextView) records.findViewById(R.id.tv_totalMoney)).getText().toString());
        ListView list = records.findViewById(R.id.lv_orderLists);
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        assertEquals("交易成功", ((TextView) row.findViewById(R.id.tv_status)).getText().toString()); // its status, in words
    }

    @Test
    public void oldScreenSendsAUserWithoutVipToTheUpgrade() throws Exception {
        State.User u = signIn("13800011002", "pass1234");
        u.info.put("u_auth_status", 3); // real name passed review
        Ui1Api.addCard(backend.state, u, "6214830000000009", "13800011002");
        ShoukuanBean sk = new ShoukuanBean();
        sk.setId(1);
        sk.setType("1");
        sk.setName("快捷收款");
        ShoukuanActivity collect = open(ShoukuanActivity.class, new Intent().putExtra("sk", sk));
        ((EditText) collect.findViewById(R.id.et_money)).setText("200");
        Thread.sleep(1000); // a tap within a second (wall time) of another test's tile tap is dropped
        click(collect, R.id.btn_confirm);
        driver.settle();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView(); // 升级VIP or pay the deposit
        ByWord.tap(popup, "升级VIP");
        Intent upgrade = shadowOf(collect).getNextStartedActivityForResult().intent;
        assertEquals(ToVipActivcity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals(2, upgrade.getIntExtra("type", 0));
    }
}
