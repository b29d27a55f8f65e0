package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quateza.jiujiu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntelligentAddCardActivityTest extends Ui1ScreenTest {

    /** the card's bank is found from its number; with its terms the card is added */
    @Test
    public void creditCardIsAdded() throws Exception {
        user.info.put("u_real_name", "张三");   // a real-named user: holder and ID come from the account
        user.info.put("u_id_number", "11010519491231002X");
        IntelligentAddCardActivity a = launch(IntelligentAddCardActivity.class, null);
        await(() -> text(a, R.id.et_name).equals("张三") && !view(a, R.id.et_name).isEnabled());
        type(a, R.id.et_bankNum, CARD);
        await(() -> text(a, R.id.tv_bankName).equals("工商银行"));
        await(() -> {   // the use times are offered once loaded
            ByWord.tap(a, "用卡时间");
            return ShadowDialog.getLatestDialog() != null;
        });
        tapDialogRow(R.id.lv_listview, 0);
        ByWord.tap(a, "卡账单日");
        tapDialogRow(R.id.lv_listview, 9);
        assertEquals("10", text(a, R.id.tv_bankDate).replaceAll("\\D", ""));
        type(a, R.id.et_bankPhone, "13600136000");
        type(a, R.id.et_bankMoney, "20000");
        ByWord.tap(a, "确认提交");
        confirmLatestDialog();

        await(() -> ec("scCreditCardList", "") == 200);   // the card is added in the backend
        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONObject card = call("scCreditCardList", "").getJSONArray("data").getJSONObject(0);
        assertEquals("6222****7894", card.getString("cardNum"));
        assertEquals(0, card.getInt("cardInfoRequire"));
    }
}
