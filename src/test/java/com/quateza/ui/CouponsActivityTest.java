package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponsActivityTest extends Ui1ScreenTest {

    /** the coupon earned by the sign-in shows as usable; using it leads to the smart cards */
    @Test
    public void earnedCouponIsShownAndUsedOnSmartCards() throws Exception {
        openPlan();
        call("doPlanTask", "");
        call("completeSharePoster", "");
        call("receiveAward", "");
        CouponsActivity a = launch(CouponsActivity.class, new Intent().putExtra("type", 1).putExtra("title", "优惠券"));
        await(() -> text(a, R.id.tv_money1).equals("1.00"));
        assertEquals("可用金额", text(a, R.id.tv_moneyName1));
        assertEquals("发放记录", text(a, R.id.top_right));   // it opens the coupons sent (list 1)
        click(a, R.id.tv_couponsLists);   // the link opens the coupons used (list 2) under its own words
        Intent used = awaitStarted(a);
        assertEquals(2, used.getIntExtra("type", 0));
        assertEquals("使用记录", used.getStringExtra("title"));

        click(a, R.id.btn_useCoupon);
        Intent next = awaitStarted(a);
        assertEquals(IntelligentCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("select", 0));
    }
}
