package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quateza.jiujiu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSigninActivityTest extends Ui1ScreenTest {

    /** with both of today's tasks done the streak counts today, and the reward is claimed once and recorded */
    @Test
    public void rewardIsClaimedAfterTodaysTasks() throws Exception {
        openPlan();
        call("doPlanTask", "");
        call("completeSharePoster", "");   // what the poster page reports once shared
        AppSigninActivity a = launch(AppSigninActivity.class, new Intent().putExtra("title", "天天领好礼"));
        await(() -> text(a, R.id.btn_getgift).equals("领取奖励"));
        click(a, R.id.btn_getgift);

        await(() -> text(a, R.id.btn_getgift).equals("奖励已领取"));
        assertEquals("已连续打卡1天，今日奖励已领取", text(a, R.id.tv_sign));
        JSONObject reward = call("punchRewardList", "&page=0").getJSONArray("data").getJSONObject(0);
        assertEquals("1.00", reward.getString("couponAmount"));
        assertEquals(400, call("receiveAward", "").getInt("ec"));   // once a day
    }

    /** The sign-in page with today's two tasks, the task in row taps its button. */
    private AppSigninActivity tapTask(int row) {
        AppSigninActivity a = launch(AppSigninActivity.class, new Intent().putExtra("title", "天天领好礼"));
        android.widget.ListView tasks = view(a, R.id.lv_task);
        await(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 2);
        tasks.getAdapter().getView(row, null, tasks).findViewById(R.id.btn_goDone).performClick();
        return a;
    }

    /** the second task opens the poster: the streak in days and the invite QR code sized on the poster */
    @Test
    public void secondTaskOpensThePoster() {
        AppSigninActivity a = tapTask(1);

        ShareSignActivity poster = launch(ShareSignActivity.class, awaitStarted(a));
        assertEquals("0天", text(poster, R.id.tv_value1));
        int width = poster.getResources().getDisplayMetrics().widthPixels;
        assertTrue(view(poster, R.id.img_erweima).getLayoutParams().width > width / 5);   // about 0.3 of the poster
    }

    /** claiming with the poster opened but not shared is refused with the reason, and the guide leaves only step 2's row undimmed */
    @Test
    public void claimBeforeTasksIsRefused() throws Exception {
        openPlan();
        call("doPlanTask", "");
        AppSigninActivity a = tapTask(1);
        launch(ShareSignActivity.class, awaitStarted(a)).finish();   // back without sharing
        await(() -> text(a, R.id.btn_getgift).equals("领取奖励"));
        click(a, R.id.btn_getgift);

        await(() -> popup() != null && popup().findViewById(R.id.tv_em) != null);
        assertEquals("请先完成今日任务再领取奖励", ((android.widget.TextView) popup().findViewById(R.id.tv_em)).getText().toString());
        popup().findViewById(R.id.btn_confirm).performClick();
        idle();
        android.view.View step2 = this.<android.widget.ListView>view(a, R.id.lv_task).getChildAt(1);
        android.view.View tip = (android.view.View) a.findViewById(R.id.tv_tishi).getParent();
        assertEquals("the guide's dark part ends above step 2's row", top(step2), top(tip) + tip.getHeight());
        assertEquals("and starts again below it", top(step2) + step2.getHeight(), top(a.findViewById(R.id.view_bottom)));
    }

    private static int top(android.view.View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    /** the first task without a repayment plan explains why and leads to the smart cards */
    @Test
    public void firstTaskLeadsToTheSmartCards() {
        AppSigninActivity a = tapTask(0);

        await(() -> popup() != null && popup().findViewById(R.id.tv_tishi) != null
                && ((android.widget.TextView) popup().findViewById(R.id.tv_tishi)).getText().toString().startsWith("您还没有开启智能还款计划"));
        popup().findViewById(R.id.btn_confirm).performClick();
        Intent next = awaitStarted(a);
        assertEquals(IntelligentCardActivity.class.getName(), next.getComponent().getClassName());
    }
}
