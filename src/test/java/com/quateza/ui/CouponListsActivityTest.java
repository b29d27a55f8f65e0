package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quateza.bean.SignCouponBean;
import com.quateza.bean.UseCouponBean;
import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Ui1Api;

@RunWith(RobolectricTestRunner.class)
public class CouponListsActivityTest extends Ui1ScreenTest {

    /** the sign-in reward record lists what was claimed; the empty use record says so */
    @Test
    public void claimedRewardIsRecorded() throws Exception {
        openPlan();
        call("doPlanTask", "");
        call("completeSharePoster", "");
        call("receiveAward", "");
        CouponListsActivity a = launch(CouponListsActivity.class, new Intent().putExtra("type", 3).putExtra("title", "领取记录"));
        ListView list = view(a, R.id.lv_coupons);
        await(() -> first(list.getAdapter()) != null);
        assertEquals("10", first(list.getAdapter()).getScoresAmount());

        CouponListsActivity used = launch(CouponListsActivity.class, new Intent().putExtra("type", 2).putExtra("title", "使用记录"));
        await(() -> text(used, R.id.tv_em).equals("暂无使用记录"));
    }

    /** eleven days of rewards: the points page from the activity centre; each record list loads its second page */
    @Test
    public void pointsAndRecordsPageByTen() throws Exception {
        openPlan();
        for (int day = 0; day < 11; day++) {
            call("doPlanTask", "");
            call("completeSharePoster", "");
            call("receiveAward", "");
            Ui1Api.dayPassed(user);
        }
        PromotionsActivity promotions = launch(PromotionsActivity.class, new Intent().putExtra("title", "活动中心"));
        tapRow((ListView) view(promotions, R.id.lv_promotions), 1);
        MyScoreActivity score = launch(MyScoreActivity.class, awaitStarted(promotions));
        await(() -> text(score, R.id.tv_value).equals("450")); // 10+20+30+40+50 then 50 a day
        click(score, R.id.tv_scoresList);
        for (Intent records : new Intent[]{awaitStarted(score), new Intent().putExtra("type", 1), new Intent().putExtra("type", 3)}) {
            ListView list = view(launch(CouponListsActivity.class, records), R.id.lv_coupons);
            await(() -> rows(list) == 10);
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // 加载更多
            await(() -> rows(list) == 11);
        }
    }

    /** a paid repayment task spends the coupon at the task's rate; the coupons page's use record lists it */
    @Test
    public void paidTaskIsInTheUseRecord() throws Exception {
        openPlan();
        call("doPlanTask", "");
        call("completeSharePoster", "");
        call("receiveAward", ""); // a 1.00 coupon
        String task = call("scTodayTaskList", "").getJSONArray("data").getJSONObject(0).getString("id");
        String shop = call("scTaskShopList", "&id=" + task).getJSONArray("data").getJSONObject(0).getString("id");
        Ui1Api.markPaid(backend.state, call("scTaskPayOrder", "&id=" + task + "&money=100&shopCode=" + shop + "&insurance=0")
                .getJSONObject("data").getString("no"));
        CouponsActivity coupons = launch(CouponsActivity.class, new Intent().putExtra("type", 1).putExtra("title", "优惠券"));
        await(() -> text(coupons, R.id.tv_money1).equals("0.00"));
        click(coupons, R.id.tv_couponsLists);
        ListView list = view(launch(CouponListsActivity.class, awaitStarted(coupons)), R.id.lv_coupons);
        await(() -> rows(list) == 1);
        UseCouponBean used = (UseCouponBean) list.getAdapter().getItem(1);
        assertEquals("1.00", used.getAmount());
        assertEquals("(7894)", used.getBankNo());
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static SignCouponBean first(ListAdapter adapter) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof SignCouponBean) return (SignCouponBean) adapter.getItem(i);
        }
        return null;
    }
}
