package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.jiujiu.R;
import com.quateza.start.AppDriver;
import com.quateza.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

import backend.State;

/** Binding WeChat from the settings; the bound WeChat account: its profile, syncing it to the account (after following the official account), unbinding. */
@RunWith(RobolectricTestRunner.class)
public class WechatAccountTest extends Ui2TestBase {

    @Test
    public void boundWechatIsShownSyncedAndUnbound() throws Exception {
        State.User u = signIn("13800013001", "pass1234");
        // bound by the WeChat bind screen, whose nickname the app then pushed (wchatSetNick)
        u.info.put("wx_unionid", "u_wx1");
        u.info.put("wx_openid", "o_wx1");
        get("/api.php?map=wchatSetNick&nick=" + URLEncoder.encode("小久", "UTF-8") + "&img=" + backend.url()
                + "/ui2/wx1.png&plum_session_api=" + PrefUtils.getString(app, "session"));

        WechatAccountActivity account = open(WechatAccountActivity.class, new Intent().putExtra("title", "微信账号"));
        assertEquals("小久", ((TextView) account.findViewById(R.id.tv_nickName)).getText().toString());
        u.info.put("wx_subscribe", 0); // not following the official account: syncing shows its QR code and name to copy
        click(account, R.id.top_right);
        driver.settle();
        android.app.Dialog follow = AppDriver.dialogs().get(0);
        assertEquals("关注公众号", ((TextView) follow.findViewById(R.id.tv_title)).getText().toString());
        follow.findViewById(R.id.ll_copy).performClick();
        assertEquals("久久服务号", ((android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        follow.dismiss();
        u.info.put("wx_subscribe", 1);
        click(account, R.id.top_right);
        driver.settle();
        assertEquals(backend.url() + "/ui2/wx1.png", u.info.get("u_avatar"));

        click(account, R.id.btn_nobind);
        ((AlertDialog) AppDriver.dialogs().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        assertFalse(u.info.containsKey("wx_unionid"));
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertTrue(account.isFinishing());
    }

    @Test
    public void settingsStartsBindingTheWechatLogin() throws Exception {
        State.User u = signIn("13800013002", "pass1234");
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup();
        driver.settle();
        tapItem((ListView) c.get().findViewById(R.id.lv_set), 0); // 绑定微信
        c.pause();
        driver.settle();
        next(); // WeChat answers with the auth code to the app's WXEntryActivity
        c.resume();
        driver.settle();
        Intent bind = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(BindAccountActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("u_wx_user", bind.getStringExtra("unionid"));

        u.info.put("wx_unionid", "u_wx_user"); // what the bind screen's confirmation stores
        u.info.put("wx_openid", "o_wx_user");
        shadowOf(c.get()).receiveResult(bind, Activity.RESULT_OK, null);
        driver.settle();
        assertEquals("wx_user", ((java.util.Map<?, ?>) u.data.get("wechat")).get("nick")); // the nickname pushed after binding
        assertEquals("微信账号", ((TextView) ((ListView) c.get().findViewById(R.id.lv_set)).getAdapter().getView(0, null, null)
                .findViewById(R.id.tv_name)).getText().toString());
    }
}
