package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quateza.bean.SignCouponBean;
import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponListsActivityTest extends Ui1ScreenTest {

    /** the sign-in reward record lists what was claimed; the empty use record says so */
    @Test
    public void claimedRewardIsRecorded() throws Exception {
        openPlan();
        call("doPlanTask", "");
        call("sharePoster", "");
        call("receiveAward", "");
        CouponListsActivity a = launch(CouponListsActivity.class, new Intent().putExtra("type", 3).putExtra("title", "领取记录"));
        ListView list = view(a, R.id.lv_coupons);
        await(() -> first(list.getAdapter()) != null);
        assertEquals("10", first(list.getAdapter()).getScoresAmount());

        CouponListsActivity used = launch(CouponListsActivity.class, new Intent().putExtra("type", 2).putExtra("title", "使用记录"));
        await(() -> text(used, R.id.tv_em).equals("暂无使用记录"));
    }

    private static SignCouponBean first(ListAdapter adapter) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof SignCouponBean) return (SignCouponBean) adapter.getItem(i);
        }
        return null;
    }
}
