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

    /** the plan's tasks are listed by month; a task opens its details */
    @Test
    public void taskOfThePlanOpensItsDetails() throws Exception {
        String id = openPlan();
        IntelligentPlanActivity a = launch(IntelligentPlanActivity.class,
                new Intent().putExtra("intelligentCard", smartCard(id)).putExtra("position", 1));
        ExpandableStickyListHeadersListView plan = view(a, R.id.list);
        ListView rows = plan.getWrappedList();
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        PlanDetails first = (PlanDetails) rows.getAdapter().getItem(0);
        tapRow(rows, 0);

        Intent details = awaitStarted(a);
        assertEquals(IntelligentOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(first.getId(), details.getStringExtra("id"));
        assertEquals(id, details.getStringExtra("planId"));
    }
}
