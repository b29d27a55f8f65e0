package com.quateza.ui;

import android.content.Intent;

import com.quateza.jiujiu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntelligentOrderDetailsActivityTest extends Ui1ScreenTest {

    /** today's open task shows its card, ready to be paid by the card reader */
    @Test
    public void todaysTaskShowsItsCard() throws Exception {
        String planId = openPlan();
        JSONObject task = call("scTodayTaskList", "").getJSONArray("data").getJSONObject(0);
        IntelligentOrderDetailsActivity a = launch(IntelligentOrderDetailsActivity.class,
                new Intent().putExtra("id", task.getString("id")).putExtra("planId", planId));
        await(() -> a.findViewById(R.id.tv_planValue) != null && text(a, R.id.tv_planValue).equals("工商银行(6222****7894)"));
    }
}
