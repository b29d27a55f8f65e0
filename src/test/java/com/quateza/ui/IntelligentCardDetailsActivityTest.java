package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.quateza.bean.IntelligentCard;
import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntelligentCardDetailsActivityTest extends Ui1ScreenTest {

    /** the card's menu leads to editing its information */
    @Test
    public void menuOpensCardInfoEditing() throws Exception {
        String id = addCard(CARD);
        IntelligentCardDetailsActivity a = launch(IntelligentCardDetailsActivity.class,
                new Intent().putExtra("intelligentCard", smartCard(id)).putExtra("position", 0));
        await(() -> text(a, R.id.tv_bankName).equals("工商银行"));
        tapRow((ListView) view(a, R.id.lv_carddetailslist), 0);   // 修改卡信息

        Intent edit = awaitStarted(a);
        assertEquals(IntelligentChangeCardActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, ((IntelligentCard) edit.getSerializableExtra("intelligentCard")).getId());
    }

    /** the balance query is texted to the bank's number of the card phone's carrier */
    @Test
    public void balanceQueryIsTextedToTheBank() throws Exception {
        String id = addCard(CARD);   // card phone 138...: China Mobile
        IntelligentCardDetailsActivity a = launch(IntelligentCardDetailsActivity.class,
                new Intent().putExtra("intelligentCard", smartCard(id)).putExtra("position", 0));
        await(() -> text(a, R.id.tv_bankName).equals("工商银行"));
        tapRow((ListView) view(a, R.id.lv_carddetailslist), 2);   // 查询余额

        Intent sms = awaitStarted(a);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:95588", sms.getDataString());
        assertEquals("CXYE#7894", sms.getStringExtra("sms_body"));
    }
}
