package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.quateza.bean.CardListBean;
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

    /** the settlement tab lists the real-name card and opens its change page; credit cards get the bill date page */
    @Test
    public void tabsListCreditAndSettlementCards() throws Exception {
        addCard(CARD);
        user.info.put("u_bank_card", "6217001234567893"); // real name passed with this debit card
        user.info.put("u_bank_name", "建设银行");
        CardManagerActivity a = launch(CardManagerActivity.class, new Intent().putExtra("title", "卡片管理"));
        ListView list = view(a, R.id.lv_cardLists);
        await(() -> list.getAdapter().getCount() == 1);
        click(a, R.id.tv_depositCard);
        await(() -> list.getAdapter().getCount() == 1 && "建设银行".equals(((CardListBean) list.getAdapter().getItem(0)).getBankName()));
        click(a, R.id.top_right);
        awaitToast("不能添加结算卡");
        tapRow(list, 0);
        Intent change = awaitStarted(a);
        assertEquals(WebPageModuleActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("changeCard", change.getStringExtra("type"));

        click(a, R.id.tv_creditCard);
        tapRow(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_setDate).performClick();
        Intent date = awaitStarted(a);
        assertEquals(SetCardDeteActivity.class.getName(), date.getComponent().getClassName());
        assertEquals("工商银行", ((CardListBean) date.getSerializableExtra("cardBean")).getBankName());
    }
}
