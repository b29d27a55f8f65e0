package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntelligentCardActivityTest extends Ui1ScreenTest {

    /** the hub counts the cards, the open plans and today's tasks and lists the cards */
    @Test
    public void hubShowsCardsPlansAndTodaysTasks() throws Exception {
        addCard("6217001234567893");
        openPlan();
        IntelligentCardActivity a = launch(IntelligentCardActivity.class, new Intent().putExtra("select", 1));
        await(() -> text(a, R.id.tv_cardNum).equals("2"));
        assertEquals("1", text(a, R.id.tv_planNum));
        assertEquals("1", text(a, R.id.tv_msgNum));
        RecyclerView cards = view(a, R.id.rv);
        await(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 2);
    }
}
