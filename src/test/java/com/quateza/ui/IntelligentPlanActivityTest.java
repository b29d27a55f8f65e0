package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.quateza.bean.PlanDetails;
import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class IntelligentPlanActivityTest extends Ui1ScreenTest {

    /** the plan's tasks are listed by month with their weekdays; a task opens its details */
    @Test
    public void taskOfThePlanOpensItsDetails() throws Exception {
        String id = openPlan();
        IntelligentPlanActivity a = launch(IntelligentPlanActivity.class,
                new Intent().putExtra("intelligentCard", smartCard(id)).putExtra("position", 1));
        ExpandableStickyListHeadersListView plan = view(a, R.id.list);
        ListView rows = plan.getWrappedList();
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        PlanDetails first = (PlanDetails) rows.getAdapter().getItem(0);
        android.widget.TextView week = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_week);
        assertEquals(true, week.getText().toString().matches("星期[一二三四五六日]")); // the weekday in the screen's language
        tapRow(rows, 0);

        Intent details = awaitStarted(a);
        assertEquals(IntelligentOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(first.getId(), details.getStringExtra("id"));
        assertEquals(id, details.getStringExtra("planId"));
    }
}
