package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.quateza.jiujiu.R;
import com.quateza.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.State;
import backend.Ui2Api;

/** Paying the VIP fee (web pay, Alipay unpaid) and upgrading a paid deposit to VIP. */
@RunWith(RobolectricTestRunner.class)
public class VipPaymentTest extends Ui2TestBase {

    @Test
    public void webPayUpgradesToVip() throws Exception {
        State.User u = signIn("13800006666", "pass1234");
        ToVipActivcity toVip = open(ToVipActivcity.class, new Intent().putExtra("type", 2));
        tapItem((ListView) toVip.findViewById(R.id.lv_zhifu), 2); // 快捷支付
        click(toVip, R.id.tv_zhifu);
        driver.settle();
        WebviewZhifuActivity page = (WebviewZhifuActivity) next();
        WebView web = page.findViewById(R.id.wv_webview);
        String payPage = shadowOf(web).getLastLoadedUrl();
        // the pay service reports the order paid (test code), the page goes on to the done address
        Ui2Api.markPaid(backend.state, Uri.parse(payPage).getQueryParameter("no"));
        String done = page.getIntent().getStringExtra("direct_url");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, done));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        shadowOf(toVip).receiveResult(shadowOf(toVip).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(toVip.isFinishing());
        assertEquals(2, u.info.get("u_type"));
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        State.User u = signIn("13800007777", "pass1234");
        ToVipActivcity toVip = open(ToVipActivcity.class, new Intent().putExtra("type", 2));
        click(toVip, R.id.tv_zhifu); // 支付宝, the first pay type
        for (int i = 0; i < 40 && !"支付失败".equals(toast()); i++) {
            driver.run(50);
        }
        assertEquals("支付失败", toast());
        assertFalse(toVip.isFinishing());
        assertEquals(1, u.info.get("u_type"));
    }

    @Test
    public void paidDepositUpgradesToVipWithThePassword() throws Exception {
        State.User u = signIn("13800008888", "pass1234");
        String session = PrefUtils.getString(app, "session");
        // the deposit, ordered for web pay and paid
        String reply = get("/api.php?map=receiveUp&type=1&payType=3&plum_session_api=" + session);
        Ui2Api.markPaid(backend.state, orderNo(reply)); // the pay service pays (test code)
        assertEquals(2, u.info.get("is_pay_money"));

        YajinVipActivcity yajin = open(YajinVipActivcity.class, new Intent());
        ((CheckBox) yajin.findViewById(R.id.cb_xieyi)).setChecked(true);
        ((EditText) yajin.findViewById(R.id.et_pwd)).setText("wrong123");
        click(yajin, R.id.btn_comfrim);
        driver.settle();
        assertEquals("登录密码错误", toast());
        ((EditText) yajin.findViewById(R.id.et_pwd)).setText("pass1234");
        click(yajin, R.id.btn_comfrim);
        driver.settle();
        assertTrue(yajin.isFinishing());
        assertEquals(2, u.info.get("u_type"));
    }

    @Test
    public void paidDepositUpgradesToVipWithAnSmsCode() throws Exception {
        State.User u = signIn("13800008889", "pass1234");
        String reply = get("/api.php?map=receiveUp&type=1&payType=3&plum_session_api=" + PrefUtils.getString(app, "session"));
        Ui2Api.markPaid(backend.state, orderNo(reply)); // the deposit, ordered for web pay and paid (test code)
        YajinVipActivcity yajin = open(YajinVipActivcity.class, new Intent());
        click(yajin, R.id.tv_msgVip); // 切换短信验证
        ByWord.tap(yajin, "获取验证码");
        driver.settle();
        ((CheckBox) yajin.findViewById(R.id.cb_xieyi)).setChecked(true);
        ((EditText) yajin.findViewById(R.id.et_code)).setText(backend.state.lastSms("13800008889", "vip"));
        click(yajin, R.id.btn_comfrim);
        driver.settle();
        assertTrue(yajin.isFinishing());
        assertEquals(2, u.info.get("u_type"));
    }
}
