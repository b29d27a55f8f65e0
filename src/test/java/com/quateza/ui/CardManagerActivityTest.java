package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardManagerActivityTest extends Ui1ScreenTest {

    private void delete(CardManagerActivity a, int row) {
        tapRow((ListView) view(a, R.id.lv_cardLists), row);
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.tv_deletecard).performClick();
        idle();
    }

    /** a card is deleted from the list, but not while its repayment plan runs */
    @Test
    public void cardIsDeletedUnlessItsPlanRuns() throws Exception {
        addCard("6217001234567893");
        openPlan();
        CardManagerActivity a = launch(CardManagerActivity.class, new Intent().putExtra("title", "卡片管理"));
        ListView list = view(a, R.id.lv_cardLists);
        await(() -> list.getAdapter().getCount() == 2);

        delete(a, 1);
        awaitToast("该卡有进行中的还款计划，请先关闭计划");
        delete(a, 0);
        awaitToast("删除成功");
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, call("bindListRecord", "").getJSONArray("data").length());
    }
}
