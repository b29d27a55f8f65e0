package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quateza.bean.IntelligentPlanreport;
import com.quateza.jiujiu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Ui1Api;

@RunWith(RobolectricTestRunner.class)
public class IntelligentPlanReportActivityTest extends Ui1ScreenTest {

    /** this month's executed task is reported by its merchant with its share of the total */
    @Test
    public void executedTaskIsReported() throws Exception {
        String planId = openPlan();
        JSONObject task = call("scTodayTaskList", "").getJSONArray("data").getJSONObject(0);
        String no = call("scTaskPayOrder", "&id=" + task.getString("id") + "&money=500&shopCode=S58120001&insurance=0")
                .getJSONObject("data").getString("no");
        Ui1Api.markPaid(backend.state, no);   // the card reader payment, done by test code

        IntelligentPlanReportActivity a = launch(IntelligentPlanReportActivity.class, new Intent().putExtra("id", planId));
        ListView list = view(a, R.id.lv_planreportlist);
        await(() -> row(list.getAdapter()) != null);
        assertEquals("久久快餐", row(list.getAdapter()).getName());
        assertEquals("500.00", row(list.getAdapter()).getMoney());
        assertEquals(1.0f, row(list.getAdapter()).getMoneyPer(), 0.001f);
    }

    private static IntelligentPlanreport row(ListAdapter adapter) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof IntelligentPlanreport) return (IntelligentPlanreport) adapter.getItem(i);
        }
        return null;
    }
}
