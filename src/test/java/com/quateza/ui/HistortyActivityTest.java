package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Ui1Api;

@RunWith(RobolectricTestRunner.class)
public class HistortyActivityTest extends Ui1ScreenTest {

    /** a paid evaluation opens its result; an unpaid one says why it has none */
    @Test
    public void paidEvaluationOpensItsResult() throws Exception {
        Ui1Api.markPaid(backend.state, evaluate(CARD));
        evaluate("6217001234567893");
        HistortyActivity a = launch(HistortyActivity.class, null);
        ListView list = view(a, R.id.lv_histortySearch);

        tapRow(list, 1);                                  // newest: unpaid
        awaitToast("测评费用未支付");
        tapRow(list, 2);
        Intent result = awaitStarted(a);
        assertEquals(WebviewServiceActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("测评结果", result.getStringExtra("title"));
    }
}
