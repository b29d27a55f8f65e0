package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.*;

import com.google.gson.*;
import com.lanlador.paysdk.PaySdkEnvionment;
import com.lanlador.paysdk.PaySdkTestBase;
import com.lanlador.paysdk.core.ErrorHandler;
import com.lanlador.paysdk.framework.EnumClass;
import com.lanlador.paysdk.framework.flowhook.handler.FlowHookHandler;
import com.lanlador.paysdk.ui.device.*;
import com.lanlador.paysdk.ui.home.RootActivity;
import com.quateza.jiujiu.R;
import com.quateza.utils.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

import backend.*;

/** MainActivity's pay-SDK listener: reader binding, SN check, POS payment result. */
@RunWith(RobolectricTestRunner.class)
public class MainPaySdkListenerTest extends PaySdkTestBase {
    private MainActivity main;

    private void startMain() throws Exception {
        signInVerifiedVip();
        openMain();
    }

    /** MainActivity started with its own SDK listener, behind the licence check. */
    private void openMain() throws Exception {
        behindLicence(() -> main = Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** 设备绑定 through the SDK's pages, the wired reader confirmed: the bind flow ends (lock released, its pages closed). */
    private void bindReader() throws Exception {
        PageNavigator.startLoginTask(main, null); // 设备绑定
        Activity a = next(main, RootActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Activity first = a = next(a, SelectDeviceNoActivity.class);
        a.findViewById(R.id.btnSubmit).performClick();
        ((ListView) (a = next(a, SelectDeviceTypeActivity.class)).findViewById(R.id.lv_device_type)).performItemClick(null, 1, 1);
        a = next(a, DeviceActiveActivity.class);
        announceReaderWhenScanned();
        next(a, DeviceActiveConfirmActivity.class).findViewById(R.id.btnSubmit).performClick();
        awaitToast("绑定成功");
        assertFalse(PaySdkEnvionment.isPaySdkLocked());
        assertTrue(first.isFinishing());
    }

    @Test
    public void readerBindingAndSnCheck() throws Exception {
        wireReader();
        startMain();
        bindReader();
        assertEquals(PaysdkApi.gateway(backend.state).terminalsByPos.get(READER_KSN).termId, Ui2Api.devices(backend.state).get(READER_KSN).get("termId"));

        Ui2Api.devices(backend.state).put("SN2", Reply.map("user", "13900000000"));
        assertEquals("confirm:设备校验通过", snCheck(READER_KSN));
        assertEquals("cancel:该设备已被其他用户绑定", snCheck("SN2"));
        PrefUtils.putString(app(), "session", "");
        assertEquals("cancel:请重新登录", snCheck(READER_KSN));
    }

    /** The SDK's bind-confirm hook to MainActivity. */
    private String snCheck(String sn) throws Exception {
        String[] out = new String[1];
        main.flowHookConsumer.consume(new FlowHookHandler() {
            public void onConfirm(String m) { out[0] = "confirm"; }
            public void onCancel(String m) { out[0] = "cancel"; }
            public void onFail(String m) { }
        }, "{\"pos_id\":\"" + sn + "\"}");
        await(sn, () -> out[0] != null);
        return out[0] + ":" + ShadowToast.getTextOfLatestToast();
    }

    /** a member on a deposit binds a reader, then 刷卡收款's old screen pays with it at once and ends on the success page */
    @Test
    public void boundReaderPaysOnTheOldScreenAndShowsTheSuccessPage() throws Exception {
        wireReader();
        user.info.put("u_auth_status", 3);
        user.info.put("is_pay_money", 2);
        signIn();
        openMain();
        bindReader();
        AdapterView<?> tiles = main.findViewById(R.id.gv_shoukuan);
        await("the tiles", () -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 0);
        com.quateza.start.AppDriver.tapItem(tiles, 0); // 刷卡收款
        ShoukuanActivity collect = next(main, ShoukuanActivity.class);
        ListView rates = collect.findViewById(R.id.lv_feilvhide);
        await("rates", () -> rates.getAdapter() != null && rates.getAdapter().getCount() > 0);
        ((EditText) collect.findViewById(R.id.et_money)).setText("100");
        Thread.sleep(1100); // taps less than 1 s apart are dropped by the app
        collect.findViewById(R.id.btn_confirm).performClick();
        Activity root = next(collect, RootActivity.class); // paying, not interrupted by the bind's lock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Activity home = next(root, com.lanlador.paysdk.ui.home.HomeActivity.class);
        await("the fee quote", () -> ((TextView) home.findViewById(R.id.tv_fee_in)).getText().length() > 0);
        swipeAndSign((com.lanlador.paysdk.ui.home.HomeActivity) home).findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView money = next(main, PosPaySuccessActivity.class).findViewById(R.id.tv_money);
        assertEquals("100.00", money.getText().toString());
    }

    @Test
    public void paidPosOrderShowsSuccessPage() throws Exception {
        startMain();
        String paid = posOrder();
        PaysdkApi.Order o = new PaysdkApi.Order(); // paid at the SDK's gateway
        o.downOrderNo = paid;
        o.status = "PAID";
        PaysdkApi.gateway(backend.state).orders.put("T1", o);
        paySuccess(posOrder());
        awaitToast("订单未支付");
        paySuccess(paid);
        TextView money = next(main, PosPaySuccessActivity.class).findViewById(R.id.tv_money);
        assertEquals("100.00", money.getText().toString());
    }

    /** The SDK ends a paid flow. */
    private void paySuccess(String posNo) {
        PrefUtils.putString(app(), "pos_no", posNo);
        ErrorHandler.onError(EnumClass.RET_CODE.RET_CODE_PAY_SUCCESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void awaitToast(String t) throws Exception {
        await(t, () -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String posOrder() throws Exception {
        URL u = new URL(backend.url() + "/api.php?map=posOrder&money=100&feeId=21&plum_session_api=" + backend.state.login(user));
        return JsonParser.parseString(new String(u.openStream().readAllBytes(), "UTF-8")).getAsJsonObject().getAsJsonObject("data").get("pos_no").getAsString();
    }
}
