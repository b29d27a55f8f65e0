package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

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
        CardManagerActivity cards = open(CardManagerActivity.class, new Intent().putExtra("title", "卡片管理"));
        SetCardDeteActivity set = setDate(cards);
        ByWord.tap(set, "提醒日期");
        Dialog days = AppDriver.dialogs().get(AppDriver.dialogs().size() - 1);
        tapItem((ListView) days.findViewById(R.id.lv_listview), 14); // 每月15号
        ((Switch) ByWord.find(set.getWindow().getDecorView(), "开启提醒")).setChecked(true);
        click(set, R.id.btn_confirm);
        driver.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        JSONObject saved = firstCard();
        assertEquals("1", saved.getString("open"));
        assertTrue(saved.getString("date"), saved.getString("date").contains("15"));
        shadowOf(cards).receiveResult(set.getIntent(), Activity.RESULT_OK, null); // the list reloads
        driver.settle();
        ListView list = cards.findViewById(R.id.lv_cardLists);
        assertEquals("每月15号", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_cardInfo)).getText().toString());
        assertEquals("每月15号", ((TextView) setDate(cards).findViewById(R.id.tv_date)).getText().toString());
    }

    /** The card list's first row, its 设置日期 option: the reminder screen. */
    private SetCardDeteActivity setDate(CardManagerActivity cards) throws Exception {
        tapItem((ListView) cards.findViewById(R.id.lv_cardLists), 0);
        AppDriver.dialogs().get(AppDriver.dialogs().size() - 1).findViewById(R.id.tv_setDate).performClick();
        return (SetCardDeteActivity) next();
    }
}
