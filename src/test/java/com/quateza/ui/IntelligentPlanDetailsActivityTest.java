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
        Intent[] report = new Intent[1];
        await(() -> {   // the link works once the card's analysis page has been loaded
            click(a, R.id.tv_baobiao);
            report[0] = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return report[0] != null && "工商银行账单分析".equals(report[0].getStringExtra("title"));
        });
        assertEquals(WebviewServiceActivity.class.getName(), report[0].getComponent().getClassName());
    }

    private static int count(android.widget.ListView list) {
        int n = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof com.quateza.bean.PlanDetails) n++;
        }
        return n;
    }
}
