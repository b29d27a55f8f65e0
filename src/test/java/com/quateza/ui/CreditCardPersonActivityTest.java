package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditCardPersonActivityTest extends Ui1ScreenTest {

    /** the repayment page opens only after the agreement is ticked */
    @Test
    public void repaymentNeedsTheAgreement() {
        String data = "{\"status\":1,\"title\":\"信用卡还款\",\"repay_url\":\"http://127.0.0.1/repay\",\"pact_url\":\"http://127.0.0.1/pact\"}";
        CreditCardPersonActivity a = launch(CreditCardPersonActivity.class, new Intent().putExtra("data", data));
        assertEquals("信用卡还款", text(a, R.id.top_title));
        click(a, R.id.btn_confirm);
        awaitToast("请先阅读并同意协议");

        ((CheckBox) view(a, R.id.cb_xieyi)).setChecked(true);
        click(a, R.id.btn_confirm);
        Intent page = awaitStarted(a);
        assertEquals(WebviewServiceActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/repay", page.getStringExtra("url"));
    }
}
