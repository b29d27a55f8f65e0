package com.lanlador.paysdk.ui.payflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanlador.paysdk.PaySdkEnvionment;
import com.lanlador.paysdk.PaySdkTestBase;
import com.lanlador.paysdk.R;
import com.lanlador.paysdk.framework.EnumClass.TYPE_GETFUND;
import com.lanlador.paysdk.framework.EnumClass.TYPE_OPEMODE;
import com.lanlador.paysdk.framework.beans.User;
import com.lanlador.paysdk.framework.core.PayConfig;
import com.lanlador.paysdk.ui.home.HomeActivity;
import com.lanlador.paysdk.ui.home.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import backend.PaysdkApi;

/** Card payment: collection screen, MPOS reader, signature, sale slip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PayFlowTest extends PaySdkTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private HomeActivity openCollection(User u, Activity host, String serial) throws Exception {
        PaySdkEnvionment.startPay(host, serial, "100.00", TYPE_OPEMODE.TYPE_NORMAL,
                TYPE_GETFUND.TYPE_GETFUND_DEFAULT_SELECT, null, null, "货款", null, u.getToken());
        RootActivity root = next(host, RootActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return next(root, HomeActivity.class);
    }

    @Test
    public void swipedCardIsPaidSignedAndTheSaleSlipShown() throws Exception {
        wireReader();
        User u = loginWithBoundReader();
        Activity host = Robolectric.setupActivity(Activity.class);
        HomeActivity home = openCollection(u, host, "ORD0001");
        assertEquals("6222 **** **** 4567 (*三)", text(home, R.id.tv_card));
        await("D0 fee", () -> text(home, R.id.txt_sjdz).length() > 0);
        assertEquals("，手续费 2.60", text(home, R.id.tv_fee));
        assertEquals("实际到账 97.40", text(home, R.id.txt_sjdz));
        home.findViewById(R.id.btn_ptfk).performClick();
        await("T1 fee", () -> text(home, R.id.tv_fee).equals("，手续费 0.55"));
        assertEquals("实际到账 99.45", text(home, R.id.txt_sjdz));

        home.findViewById(R.id.btnSubmit).performClick();
        SwipePayActivity swipe = next(home, SwipePayActivity.class);
        announceReaderWhenScanned();
        HandSignActivity sign = next(swipe, HandSignActivity.class);
        assertEquals("￥100.00", text(sign, R.id.tv_price));
        assertEquals("6222 0212 3456 7890 123", text(sign, R.id.tv_cardno));

        View pad = sign.findViewById(R.id.myView);
        stroke(pad, 20);
        stroke(pad, 60);
        stroke(pad, 100);
        sign.findViewById(R.id.tv_ok).performClick();
        SaleSlipActivity slip = next(sign, SaleSlipActivity.class);
        assertEquals("交易成功", text(slip, R.id.tv_result));
        assertEquals("卡号 6222 **** **** 0123", text(slip, R.id.tv_cardno));

        PaysdkApi.Order order = PaysdkApi.gateway(backend.state).orders.values().iterator().next();
        assertEquals("PAID", order.status);
        assertEquals("6222021234567890123", order.cardNo);
        assertEquals("3022", order.bizCode);
        assertTrue(reader.requests.size() > 3);

        slip.findViewById(R.id.btnSubmit).performClick();
        assertTrue(events.contains("finish:RET_CODE_PAY_SUCCESS"));
        assertTrue(!PaySdkEnvionment.isPaySdkLocked());
    }

    @Test
    public void balanceOfASwipedCardIsShown() throws Exception {
        wireReader();
        User u = loginWithBoundReader();
        PaysdkApi.gateway(backend.state).spent.put("6222021234567890123", 12345L);
        Activity host = Robolectric.setupActivity(Activity.class);
        PaySdkEnvionment.startPay(host, "BAL0001", "1.00", TYPE_OPEMODE.TYPE_NORMAL,
                TYPE_GETFUND.TYPE_GETFUND_DEFAULT_T1, null, null, "", null, u.getToken());
        next(host, RootActivity.class);
        // no screen in the app asks for a balance query; the swipe page is opened as the SDK opens it
        Intent query = new Intent(app(), SwipePayActivity.class).putExtra("FLAG_SWIPE", PayConfig.PayType.TYPE_QUERY_BALANCE);
        SwipePayActivity swipe = Robolectric.buildActivity(SwipePayActivity.class, query).setup().get();
        announceReaderWhenScanned();
        BalanceQueryResultActivity result = next(swipe, BalanceQueryResultActivity.class);
        assertEquals("￥19876.55", text(result, R.id.tv_amount));
        assertEquals("6222 0212 3456 7890 123", text(result, R.id.tv_cardnumber));
    }
}
