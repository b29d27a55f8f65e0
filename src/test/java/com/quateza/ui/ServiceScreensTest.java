package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.jiujiu.R;
import com.quateza.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.State;
import backend.Ui2Api;

/** Customer service contacts and online chat; the official account's QR; messages; the activity centre's entries. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest extends Ui2TestBase {

    @Test
    public void kefuListsContactsAndOpensTheOnlineChatForTheUser() throws Exception {
        signIn("13800004443", "pass1234");
        signIn("13800004444", "pass1234").info.put("u_agent_id", "13800004443");
        KefuActivity kefu = open(KefuActivity.class, new Intent().putExtra("title", "联系客服"));
        assertEquals(2, ((ListView) kefu.findViewById(R.id.lv_kefu)).getAdapter().getCount());
        tapItem((ListView) kefu.findViewById(R.id.lv_sgent), 0); // the referrer's row dials them
        assertEquals("tel:13800004443", String.valueOf(nextIntent().getData()));
        click(kefu, R.id.tv_onLineService);
        WebviewKefuActivity chat = (WebviewKefuActivity) next();
        String loaded = shadowOf((WebView) chat.findViewById(R.id.wv_webview)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(backend.url() + "/ui2/kefu.html"));
        assertTrue(loaded, loaded.contains("account=13800004444"));
    }

    @Test
    public void messagesListTheUsersEventsAndOpenOne() throws Exception {
        State.User u = signIn("13800004445", "pass1234");
        MessageListsActivity empty = open(MessageListsActivity.class, new Intent());
        assertTrue(visible(empty.findViewById(R.id.ll_zhanwei)));
        // the VIP fee, ordered for web pay and paid: the payment is a message
        String reply = get("/api.php?map=receiveUp&type=2&payType=3&plum_session_api=" + PrefUtils.getString(app, "session"));
        Ui2Api.markPaid(backend.state, orderNo(reply));
        MessageListsActivity list = open(MessageListsActivity.class, new Intent());
        tapItem((ListView) list.findViewById(R.id.lv_msgs), 1);
        MessageContentActivity detail = (MessageContentActivity) next();
        assertEquals("支付成功", ((TextView) detail.findViewById(R.id.top_title)).getText().toString());
    }

    @Test
    public void promotionsRowsOpenTheShareScreens() {
        signIn("13800005555", "pass1234");
        PromotionsActivity promotions = open(PromotionsActivity.class, new Intent().putExtra("title", "活动中心"));
        ListView rows = promotions.findViewById(R.id.lv_promotions);
        assertEquals(5, rows.getAdapter().getCount());
        tapItem(rows, 3);
        Intent started = nextIntent();
        assertEquals(ShareFriendsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("邀请好友", started.getStringExtra("title"));
        tapItem(rows, 4); // skip 13
        started = nextIntent();
        assertEquals(ShareFriendsYsfActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("推荐好友（云闪付）", started.getStringExtra("title"));
    }

    @Test
    public void officialAccountQrIsSaved() throws Exception {
        signIn("13800004446", "pass1234");
        OfficialAccountActivity account = open(OfficialAccountActivity.class, new Intent().putExtra("title", "官方公众号"));
        click(account, R.id.tv_savePic);
        for (int i = 0; i < 40 && !"保存成功".equals(toast()); i++) {
            driver.run(50);
        }
        assertEquals("保存成功", toast());
    }
}
