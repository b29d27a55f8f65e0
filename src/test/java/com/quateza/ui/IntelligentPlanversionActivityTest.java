package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.quateza.bean.IntelligentVersionBean;
import com.quateza.jiujiu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntelligentPlanversionActivityTest extends Ui1ScreenTest {

    /** the elite version asks for the card's evaluation first, with the card filled in */
    @Test
    public void eliteVersionNeedsTheCardsEvaluation() throws Exception {
        String id = addCard(CARD);
        JSONObject elite = call("scGetPlanType", "&planid=" + id).getJSONObject("data").getJSONArray("version").getJSONObject(1);
        IntelligentVersionBean bean = new com.google.gson.Gson().fromJson(elite.toString(), IntelligentVersionBean.class);
        IntelligentPlanversionActivity a = launch(IntelligentPlanversionActivity.class,
                new Intent().putExtra("id", id).putExtra("bean", bean));
        click(a, R.id.tv_confrim);

        Intent evaluation = awaitStarted(a);
        assertEquals(CreditCardTestActivity.class.getName(), evaluation.getComponent().getClassName());
        assertEquals(CARD, evaluation.getStringExtra("cardNum"));
        assertEquals(PHONE, evaluation.getStringExtra("phone"));
    }
}
