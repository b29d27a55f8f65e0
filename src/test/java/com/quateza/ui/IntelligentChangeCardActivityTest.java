package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quateza.jiujiu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntelligentChangeCardActivityTest extends Ui1ScreenTest {

    /** the card's amount and phone are changed */
    @Test
    public void cardInfoIsChanged() throws Exception {
        String id = addCard(CARD);
        IntelligentChangeCardActivity a = launch(IntelligentChangeCardActivity.class,
                new Intent().putExtra("intelligentCard", smartCard(id)));
        await(() -> text(a, R.id.et_bankMoney).equals("20000"));
        type(a, R.id.et_bankMoney, "30000");
        type(a, R.id.et_bankPhone, "13600136001");
        ByWord.tap(a, "确认提交");
        confirmLatestDialog();

        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        JSONObject info = call("scQueryCardInfo", "&id=" + id).getJSONObject("data");
        assertEquals("30000", info.getString("amount"));
        assertEquals("13600136001", info.getString("phone"));
    }

    /** the running plan is closed; its open tasks are cancelled */
    @Test
    public void runningPlanIsClosed() throws Exception {
        String id = openPlan();
        IntelligentChangeCardActivity a = launch(IntelligentChangeCardActivity.class,
                new Intent().putExtra("intelligentCard", smartCard(id)));
        await(() -> view(a, R.id.top_right).getVisibility() == View.VISIBLE);
        click(a, R.id.top_right);
        confirmLatestDialog();

        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("0", call("scPlanInfo", "").getJSONObject("data").getString("openPlanCardNum"));
        assertEquals(400, call("scTodayTaskList", "").getInt("ec"));
    }
}
