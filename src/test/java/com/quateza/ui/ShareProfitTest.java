package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.jiujiu.R;
import com.quateza.start.AppDriver;
import com.quateza.utils.AppConstants;
import com.quateza.utils.PrefUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.StubWXApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.InfraApi;
import backend.State;
import backend.Ui2Api;

/** Sharing the app link, the sign-in poster, saving a promotion poster; profit from an invited friend's VIP fee, and withdrawing it (real name and signature first). */
@RunWith(RobolectricTestRunner.class)
public class ShareProfitTest extends Ui2TestBase {

    @Test
    public void profitIsWithdrawnAfterRealNameAndSignature() throws Exception {
        // a friend registered with this user's invitation pays the VIP fee
        String friend = InfraApi.signIn(backend, "13900001111", "pass1234");
        State.User f = backend.state.byPhone("13900001111");
        f.info.put("u_agent_id", "13800009999");
        State.User me = signIn("13800009999", "pass1234");
        String reply = get("/api.php?map=receiveUp&type=2&payType=3&plum_session_api=" + friend);
        Ui2Api.markPaid(backend.state, orderNo(reply)); // the pay service pays (test code)
        assertEquals("39.80", me.info.get("u_profit"));

        ShareMoneyActivity money = open(ShareMoneyActivity.class, new Intent().putExtra("title", "分享赚钱"));
        withdraw(money);
        Intent realName = nextIntent();
        assertEquals(WebviewServiceActivity.class.getName(), realName.getComponent().getClassName());
        assertTrue(realName.getStringExtra("redirect_url").endsWith("/ui2/realname_done.html"));
        assertEquals("39.80", me.info.get("u_profit"));

        me.info.put("u_auth_status", 3); // real name passed review
        withdraw(money);
        Dialog sign = AppDriver.dialogs().get(AppDriver.dialogs().size() - 1); // the handwritten signature first
        View pad = sign.findViewById(R.id.sv_signature);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 90, 30, 0));
        sign.findViewById(R.id.tv_confrim).performClick();
        driver.settle();
        withdraw(money);
        assertEquals("提现成功", toast());
        assertEquals("0.00", me.info.get("u_profit"));
    }

    @Test
    public void creditCardWithdrawalNeedsItsMinimumThenOpensItsPage() throws Exception {
        State.User me = signIn("13800009995", "pass1234");
        me.info.put("u_profit", "99.99");
        click(open(ShareMoneyActivity.class, new Intent().putExtra("title", "分享赚钱")), R.id.btn_moneyBackCard);
        assertEquals("提现金额不能小于100元", toast());
        me.info.put("u_profit", "100.00");
        click(open(ShareMoneyActivity.class, new Intent().putExtra("title", "分享赚钱")), R.id.btn_moneyBackCard);
        Intent page = nextIntent();
        assertEquals(WebPageModuleActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("profitCard", page.getStringExtra("type"));
    }

    private void withdraw(ShareMoneyActivity money) {
        click(money, R.id.btn_confirm);
        AlertDialog confirm = (AlertDialog) AppDriver.dialogs().get(AppDriver.dialogs().size() - 1);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
    }

    @Test
    public void appLinkIsSharedToWeChatOnceVip() throws Exception {
        State.User me = signIn("13800009998", "pass1234");
        ShareAppActivity share = open(ShareAppActivity.class, new Intent().putExtra("title", "分享赚钱"));
        GridView types = share.findViewById(R.id.gv_shareType);
        tapItem(types, 1);
        assertEquals("升级VIP开始推广得收益", toast());

        String reply = get("/api.php?map=receiveUp&type=2&payType=3&plum_session_api=" + PrefUtils.getString(app, "session"));
        Ui2Api.markPaid(backend.state, orderNo(reply)); // VIP paid
        share = open(ShareAppActivity.class, new Intent().putExtra("title", "分享赚钱"));
        ImageView icon = ((GridView) share.findViewById(R.id.gv_shareType)).getChildAt(0).findViewById(R.id.img_logo);
        for (int i = 0; i < 40 && icon.getDrawable() == null; i++) driver.run(250);
        assertNotNull(icon.getDrawable()); // each way of sharing shows its icon
        Thread.sleep(1100); // taps less than 1 s apart are dropped by the app
        tapItem((GridView) share.findViewById(R.id.gv_shareType), 1); // share the link
        ByWord.tap(AppDriver.dialogs().get(AppDriver.dialogs().size() - 1).getWindow().getDecorView(), "微信好友");
        SendMessageToWX.Req sent = (SendMessageToWX.Req) StubWXApi.SENT.get(StubWXApi.SENT.size() - 1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        assertTrue(((WXWebpageObject) sent.message.mediaObject).webpageUrl.endsWith("recommend=" + me.phone));
    }

    @Test
    public void signInPosterSharedToWeChatCompletesTheTask() throws Exception {
        State.User me = signIn("13800009997", "pass1234");
        String poster = new JSONObject(get("/api.php?map=sharePoster&plum_session_api=" + PrefUtils.getString(app, "session")))
                .getJSONObject("data").toString(); // what the sign-in page hands over
        ShareSignActivity sign = open(ShareSignActivity.class, new Intent().putExtra("data", poster).putExtra("title", "分享海报"));
        tapItem((GridView) sign.findViewById(R.id.gv_share), 0); // WeChat chat
        driver.settle();
        next(); // WeChat answers to the app's WXEntryActivity, which tells the share went out
        driver.settle();
        assertEquals(1, me.info.get("u_share_poster"));
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
    }

    @Test
    public void promotionPosterIsSavedToAFile() throws Exception {
        signIn("13800009996", "pass1234");
        String reply = get("/api.php?map=receiveUp&type=2&payType=3&plum_session_api=" + PrefUtils.getString(app, "session"));
        Ui2Api.markPaid(backend.state, orderNo(reply)); // VIP paid
        ShareEwmActivity posters = open(ShareEwmActivity.class, new Intent());
        ListView rows = posters.findViewById(R.id.lv_shareImg);
        GridView actions = rows.getChildAt(0).findViewById(R.id.gv_share);
        tapItem(actions, 4); // 下载海报
        assertTrue(new File(AppConstants.cameraDir + "myewm_person0.png").exists());
        assertTrue(toast(), toast().startsWith("保存成功"));
    }
}
