package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.quateza.jiujiu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditCardTestActivityTest extends Ui1ScreenTest {

    /** the card is checked with the bank's SMS code and the evaluation goes to its payment */
    @Test
    public void evaluationIsSubmittedWithSmsCode() throws Exception {
        CreditCardTestActivity a = launch(CreditCardTestActivity.class, new Intent().putExtra("title", "信用卡测评"));
        await(() -> text(a, R.id.tv_searchMoney).equals("9.90"));
        type(a, R.id.et_name, "张三");
        type(a, R.id.et_idNum, "11010519491231002X");
        type(a, R.id.et_bankNum, CARD);
        type(a, R.id.et_bankPhone, "13600136000");
        ByWord.tap(a, "获取验证码");
        await(() -> backend.state.lastSms("13600136000", "evaluation") != null);
        await(() -> text(a, R.id.tv_getCode).endsWith("s后重发"));
        type(a, R.id.et_phoneCode, backend.state.lastSms("13600136000", "evaluation"));
        click(a, R.id.btn_search);

        Intent confirm = awaitStarted(a);
        assertEquals(SearchConfrimActivity.class.getName(), confirm.getComponent().getClassName());
        JSONObject order = new JSONObject(confirm.getStringExtra("data"));
        assertEquals("9.90", order.getString("money"));
        assertEquals("6222****7894", order.getString("card"));
    }
}
