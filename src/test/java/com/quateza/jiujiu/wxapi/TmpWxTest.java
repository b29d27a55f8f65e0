package com.quateza.jiujiu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TmpWxTest {
    @Test
    public void signIn() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        IWXAPI api = WXAPIFactory.createWXAPI(a, "YOUR_WX_APP_ID", true);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "st";
        assertTrue(api.sendReq(req));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals("com.quateza.jiujiu.wxapi.WXEntryActivity", next.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, next).setup();
        assertEquals(1, WXEntryActivity.lastResp.getType());
        System.out.println("CODE " + ((SendAuth.Resp) WXEntryActivity.lastResp).code + " state " + ((SendAuth.Resp) WXEntryActivity.lastResp).state);
    }
}
