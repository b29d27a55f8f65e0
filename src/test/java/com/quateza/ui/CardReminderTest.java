package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;

import com.google.gson.Gson;
import com.quateza.bean.CardListBean;
import com.quateza.jiujiu.R;
import com.quateza.start.AppDriver;
import com.quateza.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.State;
import backend.Ui1Api;

/** Setting a credit card's monthly repayment reminder. */
@RunWith(RobolectricTestRunner.class)
public class CardReminderTest extends Ui2TestBase {

    private JSONObject firstCard() throws Exception {
        return new JSONObject(get("/api.php?map=bindListRecord&type=1&plum_session_api=" + PrefUtils.getString(app, "session")))
                .getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void reminderDayIsSetForTheCard() throws Exception {
        State.User u = signIn("13800019001", "pass1234");
        Ui1Api.addCard(backend.state, u, "6214830000000009", "13800019001"); // added in the card manager
        CardListBean card = new Gson().fromJson(firstCard().toString(), CardListBean.class);
        SetCardDeteActivity set = open(SetCardDeteActivity.class, new Intent().putExtra("cardBean", card));
        click(set, R.id.rl_date);
        Dialog days = AppDriver.dialogs().get(AppDriver.dialogs().size() - 1);
        tapItem((ListView) days.findViewById(R.id.lv_listview), 14); // 每月15号
        ((Switch) set.findViewById(R.id.sv_swith_date)).setChecked(true);
        click(set, R.id.btn_confirm);
        driver.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        JSONObject saved = firstCard();
        assertEquals("1", saved.getString("open"));
        assertTrue(saved.getString("date"), saved.getString("date").contains("15"));
    }
}
