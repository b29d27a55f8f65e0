package com.quateza.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quateza.jiujiu.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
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
        ((CheckBox) remote.findViewById(R.id.cb_xieyi)).setChecked(true);   // don't remind again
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
