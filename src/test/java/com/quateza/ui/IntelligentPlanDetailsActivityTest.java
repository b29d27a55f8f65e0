package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntelligentPlanDetailsActivityTest extends Ui1ScreenTest {

    /** the plan's tasks are listed page by page; the report link gets the card's analysis page */
    @Test
    public void tasksAndReportLinkAreShown() throws Exception {
        String id = openPlan();
        IntelligentPlanDetailsActivity a = launch(IntelligentPlanDetailsActivity.class,
                new Intent().putExtra("intelligentCard", smartCard(id)).putExtra("position", 2));
        android.widget.ListView list = view(a, R.id.lv_plandetailslist);
        await(() -> count(list) == 3);
        click(a, R.id.tv_baobiao);
        Intent report = awaitStarted(a);
        assertEquals(WebviewServiceActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("工商银行账单分析", report.getStringExtra("title"));
    }

    private static int count(android.widget.ListView list) {
        int n = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof com.quateza.bean.PlanDetails) n++;
        }
        return n;
    }
}
