package com.quateza.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lanlador.paysdk.PaySdkEnvionment;
import com.lanlador.paysdk.PaySdkTestBase;
import com.quateza.bean.ShoukuanBean;
import com.quateza.jiujiu.R;
import com.quateza.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Card-reader collection on the new collection screen: SDK login, the order, startPay (behind the SDK's licence check). */
@RunWith(RobolectricTestRunner.class)
public class CardReaderCollectTest extends PaySdkTestBase {

    @Test
    public void cardReaderCollectionHandsTheOrderToThePaySdk() throws Exception {
        signInVerifiedVip();
        initSdkBehindLicence();

        ShoukuanBean sk = new ShoukuanBean();
        sk.setId(1);
        sk.setType("2");
        sk.setName("刷卡收款");
        ShoukuanNewActivity collect = Robolectric.buildActivity(ShoukuanNewActivity.class,
                new Intent(app(), ShoukuanNewActivity.class).putExtra("sk", sk)).setup().get();
        ListView rates = collect.findViewById(R.id.lv_feilvhide);
        await("rates", () -> rates.getAdapter() != null && rates.getAdapter().getCount() > 0);
        ((EditText) collect.findViewById(R.id.et_money)).setText("100");
        collect.findViewById(R.id.btn_confirm).performClick();
        // SDK login, the order, then startPay: the SDK starts its flow, or ends it while no reader is bound
        await("the pay SDK's answer", () -> events.contains("start") || events.contains("interrupt:RET_CODE_UNAVAILABLE_BUSI"));
        assertTrue(PrefUtils.getString(app(), "pos_no").startsWith("POS"));
        PaySdkEnvionment.interruptFlow();

        // the NFC button: the phone reads the card, no reader needed, so the SDK's flow starts
        events.clear();
        Thread.sleep(1100); // taps less than 1 s apart are dropped by the app
        collect.findViewById(R.id.btn_nfc).performClick();
        await("the NFC flow", () -> events.contains("start"));
        PaySdkEnvionment.interruptFlow();
    }
}
