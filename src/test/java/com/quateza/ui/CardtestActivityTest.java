package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardtestActivityTest extends Ui1ScreenTest {

    /** the evaluation hub lists past evaluations and starts a new one with its title */
    @Test
    public void hubListsHistoryAndStartsEvaluation() throws Exception {
        evaluate(CARD);
        CardtestActivity a = launch(CardtestActivity.class, new Intent().putExtra("title", "信用卡测评"));
        ByWord.tap(a, "历史记录");
        await(() -> view(a, R.id.ll_zhanwei).getVisibility() == View.GONE);

        click(a, R.id.img_goTest);
        Intent test = awaitStarted(a);
        assertEquals(CreditCardTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("信用卡测评", test.getStringExtra("title"));
    }
}
