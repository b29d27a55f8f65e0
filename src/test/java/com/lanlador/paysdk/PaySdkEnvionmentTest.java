package com.lanlador.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanlador.paysdk.framework.EnumClass.TYPE_GETFUND;
import com.lanlador.paysdk.framework.EnumClass.TYPE_OPEMODE;
import com.lanlador.paysdk.framework.beans.User;
import com.lanlador.paysdk.framework.mposdriver.model.BtDeviceModel;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceEnum.EnumDeviceType;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceModel;
import com.lanlador.paysdk.ui.home.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/** Start of the SDK: the refused licence check, and the checks startPay makes before a flow starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaySdkEnvionmentTest extends PaySdkTestBase {

    @Test
    public void licenceCheckIsRefusedAndShutsTheSdkDown() throws Exception {
        PaySdkEnvionment.initSdk(app(), "APP_ID", "APP_KEY", "APP_CODE", -1, -1,
                "https://api.payhost.example/callback/xinFuPosPaySuccess",
                com.quateza.utils.MposDriverFactory.createDriverService(), listener, false);
        await("licence answer", () -> events.contains("inited:false"));
        assertTrue(events.contains("destroyed"));
        assertNull(PaySdkEnvionment.getInstance());
        assertTrue(PaySdkEnvionment.isPaySdkLocked());
        assertNull(PaySdkEnvionment.getNetInterfaceController());
    }

    private String login() throws Exception {
        initSdkBehindLicence();
        User u = PaySdkEnvionment.getNetInterfaceController().login(PHONE, POS_PASSWORD);
        assertEquals(u.getMsg(), 0, u.getCode());
        return u.getToken();
    }

    private void startPay(Activity host, String token) {
        PaySdkEnvionment.startPay(host, "ORD" + System.nanoTime(), "100.00", TYPE_OPEMODE.TYPE_NORMAL,
                TYPE_GETFUND.TYPE_GETFUND_DEFAULT_SELECT, null, null, "", null, token);
    }

    @Test
    public void wrongPosPasswordIsRefused() throws Exception {
        initSdkBehindLicence();
        User u = PaySdkEnvionment.getNetInterfaceController().login(PHONE, "000000");
        assertEquals(2, u.getCode());
        u = PaySdkEnvionment.getNetInterfaceController().login("13900000000", POS_PASSWORD);
        assertEquals(910, u.getCode());
    }

    @Test
    public void secondStartWhileAFlowRunsIsLockedAndInterruptEndsIt() throws Exception {
        String token = login();
        Activity host = Robolectric.setupActivity(Activity.class);
        startPay(host, token);
        RootActivity root = next(host, RootActivity.class);
        assertTrue(PaySdkEnvionment.isPaySdkLocked());
        startPay(host, token);
        assertTrue(events.contains("interrupt:RET_CODE_PAYSDK_LOCKED"));
        assertTrue(PaySdkEnvionment.isPaySdkLocked());
        PaySdkEnvionment.interruptFlow();
        assertTrue(events.contains("interrupt:RET_CODE_INTERRUPT"));
        assertTrue(root.isFinishing());
        assertTrue(!PaySdkEnvionment.isPaySdkLocked());
    }

    @Test
    public void memberWithoutRealNameCannotPay() throws Exception {
        user.info.remove("u_id_number");
        String token = login();
        startPay(Robolectric.setupActivity(Activity.class), token);
        await("refusal", () -> events.contains("interrupt:RET_CODE_NO_AUTHENTICATION"));
        assertTrue(!PaySdkEnvionment.isPaySdkLocked());
    }

    @Test
    public void memberWithoutSettlementCardCannotPay() throws Exception {
        user.info.remove("u_bank_card");
        String token = login();
        startPay(Robolectric.setupActivity(Activity.class), token);
        await("refusal", () -> events.contains("interrupt:RET_CODE_NO_BINDEDCARD"));
    }

    @Test
    public void expiredTokenEndsTheFlow() throws Exception {
        login();
        startPay(Robolectric.setupActivity(Activity.class), "not-a-token");
        await("refusal", () -> events.contains("interrupt:RET_CODE_INVALID_TOKEN"));
    }
}
