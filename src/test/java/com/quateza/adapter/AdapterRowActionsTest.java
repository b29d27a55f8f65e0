package com.quateza.adapter;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import com.quateza.bean.BuyPosHistroryBean;
import com.quateza.bean.CardDetailsBean;
import com.quateza.bean.IntelligentCard;
import com.quateza.jiujiu.R;
import com.quateza.ui.BuyPosHistroryActivoty;
import com.quateza.ui.ByWord;
import com.quateza.ui.IntelligentCardDetailsActivity;
import com.quateza.ui.Ui1ScreenTest;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Ui1Api;

/** Row actions of the adapters that call the backend themselves, driven from their screens. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRowActionsTest extends Ui1ScreenTest {

    /** 确认收货 on a shipped order completes it and the screen reloads the list. */
    @Test
    public void confirmReceiptOfShippedOrder() throws Exception {
        String pay = call("deviceConfirmPayment", "&name=Wang&phone=" + PHONE + "&province=P&city=C&district=D&address=A"
                + "&deviceType=3&money=299.00&payType=1").getJSONObject("data").getString("sign_str");
        Ui1Api.markPaid(backend.state, pay.replaceAll(".*out_trade_no=([^&]*).*", "$1"));

        BuyPosHistroryActivoty a = launch(BuyPosHistroryActivoty.class, new Intent().putExtra("title", "购买记录"));
        ListView list = view(a, R.id.lv_poshis);
        await(() -> order(list.getAdapter()) >= 0);
        int pos = order(list.getAdapter());
        View row = list.getAdapter().getView(pos, null, list);
        View confirm = row.findViewById(R.id.tv_confrmGet);
        assertEquals(View.VISIBLE, confirm.getVisibility());

        confirm.performClick();
        await(() -> order(list.getAdapter()) >= 0
                && "4".equals(((BuyPosHistroryBean) list.getAdapter().getItem(order(list.getAdapter()))).getOrderStatus()));
        BuyPosHistroryBean done = (BuyPosHistroryBean) list.getAdapter().getItem(order(list.getAdapter()));
        assertEquals("已完成", done.getOrderStatusText());
        assertEquals(View.GONE, list.getAdapter().getView(order(list.getAdapter()), null, list)
                .findViewById(R.id.tv_confrmGet).getVisibility());
    }

    /** Turning the task SMS reminder off asks first: 取消 keeps it on, 确定 turns it off at the server. */
    @Test
    public void smsReminderOffAsksFirst() throws Exception {
        String id = addCard(CARD);
        IntelligentCard card = new IntelligentCard();
        card.setId(id);
        IntelligentCardDetailsActivity a = launch(IntelligentCardDetailsActivity.class,
                new Intent().putExtra("intelligentCard", card).putExtra("position", 0));
        ListView list = view(a, R.id.lv_carddetailslist);
        await(() -> smsRow(list.getAdapter()) >= 0);
        Switch toggle = (Switch) ByWord.find(list.getAdapter().getView(smsRow(list.getAdapter()), null, list), "开启提醒");
        assertTrue(toggle.isChecked());

        tap(toggle);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(toggle.isChecked());
        assertEquals(1, smsOpenAtServer(id));

        tap(toggle);
        assertFalse(toggle.isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("设置成功");
        assertFalse(toggle.isChecked());
        assertEquals(0, smsOpenAtServer(id));
    }

    /** A finger's tap: the switch is pressed while it toggles. */
    private static void tap(Switch toggle) {
        toggle.setPressed(true);
        toggle.performClick();
        toggle.setPressed(false);
        idle();
    }

    private int smsOpenAtServer(String cardId) throws Exception {
        JSONArray rows = call("scPlanBankDetail", "&id=" + cardId).getJSONObject("data").getJSONArray("icon");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("jumpType") == 4) return rows.getJSONObject(i).getInt("open");
        }
        return -1;
    }

    private static int smsRow(ListAdapter adapter) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (((CardDetailsBean) adapter.getItem(i)).getJumpType() == 4) return i;
        }
        return -1;
    }

    private static int order(ListAdapter adapter) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof BuyPosHistroryBean) return i;
        }
        return -1;
    }
}
