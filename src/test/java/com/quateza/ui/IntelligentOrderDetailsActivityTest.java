package com.quateza.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.jiujiu.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;

import backend.Ui1Api;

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
        assertEquals("还款金额", text(a, R.id.tv_plankey1));   // the header's amount row
        assertEquals(task.getString("money"), text(a, R.id.tv_planValue1));
        ListView rows = view(a, R.id.lv_plandetailslist);
        String merchant = null;   // no shop chosen yet: the merchant row asks for one
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            TextView key = row.findViewById(R.id.tv_plankey);
            if (key != null && "商户".contentEquals(key.getText())) merchant = ((TextView) row.findViewById(R.id.tv_planValue)).getText().toString();
        }
        assertEquals("请选择商户", merchant);
        click(a, R.id.btn_zhifu);   // the task's own amount, nothing typed: on to the pay SDK's login (not set up here)
        assertEquals(MainActivity.class.getName(), awaitStarted(a).getComponent().getClassName());
    }

    /** an executed task lists its rows, then its payment (the second group) below them */
    @Test
    public void executedTaskListsItsPayment() throws Exception {
        String planId = openPlan();
        String id = call("scTodayTaskList", "").getJSONArray("data").getJSONObject(0).getString("id");
        Ui1Api.markPaid(backend.state, call("scTaskPayOrder", "&id=" + id + "&money=500&shopCode=S58120001&insurance=0")
                .getJSONObject("data").getString("no"));
        IntelligentOrderDetailsActivity a = launch(IntelligentOrderDetailsActivity.class, new Intent().putExtra("id", id).putExtra("planId", planId));
        ListView rows = view(a, R.id.lv_plandetailslist);
        await(() -> rows.getAdapter() != null && rows.getFooterViewsCount() == 1);
        assertEquals(3, rows.getAdapter().getCount() - 2);   // date, city, merchant between header and footer
        assertEquals("久久快餐", ((TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.tv_planValue)).getText().toString());
        ListView pay = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).findViewById(R.id.lv_planzhifulist);
        assertEquals(2, pay.getAdapter().getCount());
    }

    /** a task of another province is confirmed to run from here, with no more reminders */
    @Test
    public void taskOfAnotherProvinceIsRunFromHere() throws Exception {
        String planId = openPlan();   // plan province GD
        user.info.put("pro_name", "ZJ");
        JSONObject task = call("scTodayTaskList", "").getJSONArray("data").getJSONObject(0);
        IntelligentOrderDetailsActivity a = launch(IntelligentOrderDetailsActivity.class,
                new Intent().putExtra("id", task.getString("id")).putExtra("planId", planId));
        await(() -> a.findViewById(R.id.btn_zhifu) != null && text(a, R.id.tv_planValue).startsWith("工商银行"));
        click(a, R.id.btn_zhifu);
        Dialog remote = ShadowDialog.getLatestDialog();
        assertEquals("GD", ((TextView) remote.findViewById(R.id.tv_tashAddress)).getText().toString());
        ByWord.tap(remote.getWindow().getDecorView(), "不再提醒");   // don't remind again
        remote.findViewById(R.id.tv_confirm).performClick();

        await(() -> shadowOf(a).getResultCode() == Activity.RESULT_OK);
        await(() -> {
            try {
                return call("scTaskNewDetails", "&id=" + task.getString("id")).getJSONObject("data").getInt("remoteRemindStatus") == 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
