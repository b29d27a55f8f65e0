package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.quateza.jiujiu.R;
import com.quateza.mzbanner.MZBannerView;
import com.quateza.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Ui1Api;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntelligentCardActivityTest extends Ui1ScreenTest {

    /** the hub counts the cards, the open plans and today's tasks and lists the cards */
    @Test
    public void hubShowsCardsPlansAndTodaysTasks() throws Exception {
        addCard("6217001234567893");
        String planId = openPlan();
        org.json.JSONArray months = call("scPlanTaskList", "&planId=" + planId).getJSONArray("data");
        org.json.JSONArray last = months.getJSONObject(months.length() - 1).getJSONArray("list");
        Ui1Api.markPaid(backend.state, call("scTaskPayOrder", "&id=" + last.getJSONObject(last.length() - 1).getString("id")
                + "&money=500&shopCode=S58120001&insurance=0").getJSONObject("data").getString("no"));   // 1 of 3 tasks done
        IntelligentCardActivity a = launch(IntelligentCardActivity.class, new Intent().putExtra("select", 1));
        await(() -> text(a, R.id.tv_cardNum).equals("2"));
        assertEquals("1", text(a, R.id.tv_planNum));
        assertEquals("1", text(a, R.id.tv_msgNum));
        RecyclerView cards = view(a, R.id.rv);
        await(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2);
        await(() -> "33%".equals(ring(a)));   // the ring shows the share of tasks done
        ByWord.tap(a, "当前计划");   // the open plan's row names its version
        await(() -> row(cards) != null && row(cards).findViewById(R.id.tv_status).isShown());
        assertEquals("计划执行中[标准版]", ((android.widget.TextView) row(cards).findViewById(R.id.tv_status)).getText().toString());
    }

    /** a card still missing its terms asks for them first, then goes on to choosing a plan version */
    @Test
    public void cardTermsAreSetBeforeChoosingAPlan() throws Exception {
        Ui1Api.addCard(backend.state, user, CARD, PHONE);
        IntelligentCardActivity a = launch(IntelligentCardActivity.class, new Intent().putExtra("select", 1));
        RecyclerView cards = view(a, R.id.rv);
        await(() -> {   // the card row is tapped once the list holds it
            if (cards.getAdapter() == null || cards.getAdapter().getItemCount() != 1) return false;
            View row = row(cards);
            if (row == null) return false;
            row.performClick();
            idle();
            return ShadowDialog.getLatestDialog() != null;
        });

        Dialog terms = ShadowDialog.getLatestDialog();
        ((EditText) terms.findViewById(R.id.et_money)).setText("50000");
        await(() -> { ByWord.tap(terms.getWindow().getDecorView(), "用卡时间"); return popup() != null; });   // once the options are loaded
        tapRow((android.widget.ListView) popup().findViewById(R.id.lv_listview), 1);
        View time = popup();
        await(() -> { ByWord.tap(terms.getWindow().getDecorView(), "账单日"); return popup() != time; });
        tapRow((android.widget.ListView) popup().findViewById(R.id.lv_listview), 4);
        terms.findViewById(R.id.btn_comfrim).performClick();

        Intent next = awaitStarted(a);
        assertEquals(IntelligentChooseVersionActivity.class.getName(), next.getComponent().getClassName());
        String id = ((com.quateza.bean.IntelligentCard) next.getSerializableExtra("intelligentCard")).getId();
        assertEquals("50000", call("scQueryCardInfo", "&id=" + id).getJSONObject("data").getString("amount"));
    }

    /** a long press deletes the card */
    @Test
    public void longPressDeletesTheCard() throws Exception {
        addCard(CARD);
        IntelligentCardActivity a = launch(IntelligentCardActivity.class, new Intent().putExtra("select", 1));
        RecyclerView cards = view(a, R.id.rv);
        await(() -> {
            if (cards.getAdapter() == null || cards.getAdapter().getItemCount() != 1) return false;
            View row = row(cards);
            if (row == null) return false;
            row.performLongClick();
            idle();
            return ShadowDialog.getLatestDialog() != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_deletecard).performClick();

        await(() -> text(a, R.id.tv_cardNum).equals("0"));
        assertEquals(0, call("scCreditCardList", "").getJSONArray("data").length());
    }

    /** a card reload the server refuses empties the shown list and shows its message */
    @Test
    public void refusedReloadShowsTheMessageNotTheOldRows() throws Exception {
        addCard(CARD);
        IntelligentCardActivity a = launch(IntelligentCardActivity.class, new Intent().putExtra("select", 1));
        RecyclerView cards = view(a, R.id.rv);
        await(() -> row(cards) != null && row(cards).findViewById(R.id.tv_bankName) != null);
        backend.state.logout(PrefUtils.getString(a, "session"));
        click(a, R.id.top_right);   // back from adding a card, the list reloads
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
        await(() -> row(cards) != null && row(cards).findViewById(R.id.tv_em) != null);
        assertEquals("请重新登录", ((android.widget.TextView) row(cards).findViewById(R.id.tv_em)).getText().toString());
    }

    /** a user with no cards sees the hint to add one */
    @Test
    public void hubWithoutCardsShowsTheHint() throws Exception {
        IntelligentCardActivity a = launch(IntelligentCardActivity.class, new Intent().putExtra("select", 1));
        RecyclerView cards = view(a, R.id.rv);
        await(() -> row(cards) != null && "您还没有添加信用卡".contentEquals(((android.widget.TextView) row(cards).findViewById(R.id.tv_em)).getText()));
    }

    /** a card with no task yet shows its row, and its link opens a plan */
    @Test
    public void cardWithoutTaskShowsItsRowAndLink() throws Exception {
        addCard(CARD);
        IntelligentCardActivity a = launch(IntelligentCardActivity.class, new Intent().putExtra("select", 1));
        RecyclerView cards = view(a, R.id.rv);
        await(() -> row(cards) != null && row(cards).findViewById(R.id.tv_vTextView) != null);
        View link = row(cards).findViewById(R.id.tv_vTextView);
        assertTrue(link.isShown() && row(cards).findViewById(R.id.tv_bankName).isShown());
        link.performClick();
        assertEquals(IntelligentChooseVersionActivity.class.getName(), awaitStarted(a).getComponent().getClassName());
    }

    /** The text of the progress ring on the banner's first page, laid out as on a screen. */
    private static Object ring(IntelligentCardActivity a) {
        ViewPager pager = ((MZBannerView<?>) view(a, R.id.mMZBanner)).getViewPager();
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 400);
        return pager.getChildCount() == 0 ? null : ReflectionHelpers.getField(pager.getChildAt(0).findViewById(R.id.pcv_progress), "progressPer");
    }

    /** The first row of the card list, laid out as on a screen. */
    private static View row(RecyclerView cards) {
        cards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }
}
