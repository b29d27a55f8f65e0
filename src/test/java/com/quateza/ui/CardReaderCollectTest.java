package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlador.paysdk.PaySdkEnvionment;
import com.lanlador.paysdk.PaySdkTestBase;
import com.lanlador.paysdk.framework.EnumClass;
import com.lanlador.paysdk.framework.beans.PosDevice;
import com.lanlador.paysdk.framework.beans.User;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.ui.home.HomeActivity;
import com.lanlador.paysdk.ui.home.RootActivity;
import com.lanlador.paysdk.ui.payflow.SwipePayActivity;
import com.quateza.jiujiu.R;
import com.quateza.start.AppDriver;
import com.quateza.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.PaysdkApi;
import backend.Reply;
import backend.Ui2Api;

/** Card-reader collection from 刷卡收款 with a bound reader, on the new screen (VIP) and the old one (deposit): SDK login, the order, startPay (behind the SDK's licence check). */
@RunWith(RobolectricTestRunner.class)
public class CardReaderCollectTest extends PaySdkTestBase {

    /** The SDK started behind its licence, a reader bound through it and kept by the app (bindDevice), then the app from its launcher to 刷卡收款's screen. */
    private Activity cardTile() throws Exception {
        user.info.put("transeform_user_status", 6);
        signIn();
        User u = loginWithBoundReader();
        PosDevice dev = AppEnvService.getInstance().localStore.getPosDevices(String.valueOf(u.getMemberId())).get(0);
        Ui2Api.devices(backend.state).put(READER_KSN, Reply.map("sn", READER_KSN, "termId", dev.getTermId(), "user", PHONE));
        return CollectPaymentTest.tapTile(new AppDriver(), backend, 0);
    }

    @Test
    public void cardReaderCollectionHandsTheOrderToThePaySdk() throws Exception {
        user.info.put("u_auth_status", 3);
        user.info.put("u_type", 2); // a VIP member collects on the new screen
        wireReader();
        ShoukuanNewActivity collect = (ShoukuanNewActivity) cardTile();
        ListView rates = collect.findViewById(R.id.lv_feilvhide);
        await("rates", () -> rates.getAdapter() != null && rates.getAdapter().getCount() > 1);
        ((EditText) collect.findViewById(R.id.et_money)).setText("100");
        collect.findViewById(R.id.btn_confirm).performClick();
        // SDK login, the order, then startPay: the SDK starts its flow
        await("the pay SDK's answer", () -> events.contains("start"));
        assertTrue(PrefUtils.getString(app(), "pos_no").startsWith("POS"));
        PaySdkEnvionment.interruptFlow();

        // the NFC button: the phone reads the card, no reader needed, so the SDK's flow starts
        events.clear();
        Thread.sleep(1100); // taps less than 1 s apart are dropped by the app
        collect.findViewById(R.id.btn_nfc).performClick();
        await("the NFC flow", () -> events.contains("start"));
        PaySdkEnvionment.interruptFlow();

        // the merchant rate looks the bound reader up by the member's phone and pays with it (not the device binding again)
        events.clear();
        PrefUtils.putString(app(), "pos_no", "");
        while (shadowOf(collect).getNextStartedActivity() != null) ; // the interrupted flows' pages
        PaysdkApi.CardCheck verified = new PaysdkApi.CardCheck(); // the card's photo verification passed earlier (its own test)
        verified.status = "通过审核";
        PaysdkApi.gateway(backend.state).cardChecks.put(PHONE + "/" + reader.card.pan, verified);
        rates.performItemClick(null, 1, 1); // 刷卡收款（商户）
        collect.findViewById(R.id.btn_confirm).performClick();
        await("the default merchant", () -> { // no location: the backend offers its default merchant, 确定 goes on with it
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && "确定".contentEquals(((AlertDialog) d).getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await("the pay flow", () -> events.contains("start"));
        assertTrue(PrefUtils.getString(app(), "pos_no").startsWith("POS"));
        assertEquals(EnumClass.TYPE_FLOW.TYPE_PAY, AppEnvService.getInstance().busiInfo.getFlowType());
        RootActivity root = next(collect, RootActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        HomeActivity home = next(root, HomeActivity.class);
        await("the fee quote", () -> ((TextView) home.findViewById(R.id.tv_fee_in)).getText().length() > 0);
        TextView merchant = swipeAndSign(home).findViewById(R.id.tv_merchant);
        assertEquals("商户 久久百货", merchant.getText().toString()); // the slip names the merchant paid at
    }

    /** 刷卡收款's old screen (a member on a deposit): 100 at the rate in row rateRow, confirmed, up to the SDK's collection page. */
    private HomeActivity oldScreenPays(int rateRow) throws Exception {
        ShoukuanActivity collect = (ShoukuanActivity) cardTile();
        ListView rates = collect.findViewById(R.id.lv_feilvhide);
        await("rates", () -> rates.getAdapter() != null && rates.getAdapter().getCount() > rateRow);
        if (rateRow > 0) rates.performItemClick(null, rateRow, rateRow); // the first rate is chosen already
        ((EditText) collect.findViewById(R.id.et_money)).setText("100");
        Thread.sleep(1100); // taps less than 1 s apart are dropped by the app
        collect.findViewById(R.id.btn_confirm).performClick();
        RootActivity root = next(collect, RootActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return next(root, HomeActivity.class);
    }

    /** a member collecting on a deposit: 刷卡收款 opens the old screen; the SDK quotes the rate's business and takes the order to the card read */
    @Test
    public void depositMemberPaysByCardOnTheOldScreen() throws Exception {
        user.info.put("u_auth_status", 3);
        user.info.put("is_pay_money", 2);
        HomeActivity home = oldScreenPays(0);
        TextView fee = home.findViewById(R.id.tv_fee_in);
        await("the fee quote", () -> fee.getText().length() > 0); // not 业务不存在
        home.findViewById(R.id.btnSubmit).performClick();
        await("the card read", () -> { // not 业务不符合规范
            Intent i = shadowOf(home).getNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(SwipePayActivity.class.getName());
        });
        PaysdkApi.Order order = PaysdkApi.gateway(backend.state).orders.values().iterator().next();
        assertTrue(order.downOrderNo.startsWith("POS")); // the app's order
        assertEquals("3022", order.bizCode);
        PaySdkEnvionment.interruptFlow();
    }

    /** the merchant rate on the old screen: the SDK recommends a gateway merchant of the rate's industry near the phone */
    @Test
    public void merchantRateOnTheOldScreenOffersMerchants() throws Exception {
        user.info.put("u_auth_status", 3);
        user.info.put("is_pay_money", 2);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(113.93);
        shadowOf((android.location.LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(here);
        HomeActivity home = oldScreenPays(1); // 刷卡收款（商户）
        await("the recommended merchant", () -> ((TextView) home.findViewById(R.id.tv_merchant)).getText().length() > 0);
        PaySdkEnvionment.interruptFlow();
    }
}
