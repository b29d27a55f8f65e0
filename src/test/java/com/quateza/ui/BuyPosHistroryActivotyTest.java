package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.bean.BuyPosHistroryBean;
import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Ui1Api;

@RunWith(RobolectricTestRunner.class)
public class BuyPosHistroryActivotyTest extends Ui1ScreenTest {

    /** a paid order shows as shipped in the purchase records */
    @Test
    public void paidOrderIsListedAsShipped() throws Exception {
        String pay = call("deviceConfirmPayment", "&name=Wang&phone=" + PHONE + "&province=P&city=C&district=D&address=A"
                + "&deviceType=3&money=299.00&payType=1").getJSONObject("data").getString("sign_str");
        String orderNo = pay.replaceAll(".*out_trade_no=([^&]*).*", "$1");
        Ui1Api.markPaid(backend.state, orderNo);

        BuyPosHistroryActivoty a = launch(BuyPosHistroryActivoty.class, new Intent().putExtra("title", "购买记录"));
        ListView list = view(a, R.id.lv_poshis);
        await(() -> row(list.getAdapter()) != null);
        BuyPosHistroryBean order = row(list.getAdapter());
        assertEquals("电签POS", order.getGoodsTypeText());
        assertEquals("已发货", order.getOrderStatusText());
        await(() -> onScreen(list) != null);
        assertEquals("确认收货", ((TextView) onScreen(list).findViewById(R.id.tv_confrmGet)).getText().toString());
    }

    /** an unpaid order, not shipped yet, shows its details on its row */
    @Test
    public void unpaidOrderShowsItsDetails() throws Exception {
        call("deviceConfirmPayment", "&name=Wang&phone=" + PHONE + "&province=P&city=C&district=D&address=A&deviceType=3&money=299.00&payType=1");
        BuyPosHistroryActivoty a = launch(BuyPosHistroryActivoty.class, new Intent().putExtra("title", "购买记录"));
        ListView list = view(a, R.id.lv_poshis);
        await(() -> onScreen(list) != null);
        View row = onScreen(list);
        assertTrue(row.findViewById(R.id.tv_name).isShown() && row.findViewById(R.id.tv_postype).isShown());
        assertFalse(row.findViewById(R.id.tv_confrmGet).isShown());
    }

    /** The first order row laid out on the screen, or null. */
    private static View onScreen(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_name) != null) return list.getChildAt(i);
        }
        return null;
    }

    private static BuyPosHistroryBean row(ListAdapter adapter) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof BuyPosHistroryBean) return (BuyPosHistroryBean) adapter.getItem(i);
        }
        return null;
    }
}
