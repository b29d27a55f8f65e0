package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.BackendTest;
import backend.CoreApi;
import backend.State;
import backend.Ui1Api;

import com.quateza.jiujiu.R;
import com.quateza.start.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** MainActivity's and the Home tab's popups for a signed-in user, from the backend's state. */
@RunWith(RobolectricTestRunner.class)
public class MainPopupsTest extends BackendTest {
    private final AppDriver app = new AppDriver();
    private String session;

    @BeforeClass
    public static void noAdverts() throws Exception {
        LaunchActivityTest.splash(backend).adverts.clear();
    }

    /** Signs the user in (status: transeform_user_status), then launcher -> splash -> MainActivity. */
    private MainActivity start(String phone, int status) throws Exception {
        signIn(phone, status);
        return start();
    }

    private State.User signIn(String phone, int status) {
        session = MainActivityTest.signIn(backend, phone, status);
        return backend.state.byPhone(phone);
    }

    /** Setup through the backend's API as the app calls it: {ec, em, data}. */
    private org.json.JSONObject call(String mapAndQuery) throws Exception {
        try (java.io.InputStream in = new java.net.URL(backend.url() + "/api.php?map=" + mapAndQuery + "&plum_session_api=" + session).openStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /** Setup: a card of the user with an open 3-period smart plan, a task a day from today; returns its id. */
    private String openPlan(State.User u) throws Exception {
        String card = Ui1Api.addCard(backend.state, u, "6222021234567894", u.phone);
        call("scEditCardInfo&amount=20000&useTimeId=1&billDay=10&id=" + card);
        call("scOpenPlan&type=2&province=GD&city=SZ&planTimes=1&id=" + card);
        return card;
    }

    private MainActivity start() throws Exception {
        return MainActivityTest.start(app);
    }

    private static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        for (Dialog d : AppDriver.dialogs()) {
            if (d.isShowing()) out.addAll(AppDriver.texts(d.getWindow().getDecorView()));
        }
        return out;
    }

    /** A showing activity popup whose page holds the given content. */
    private static boolean campaignShown(String content) {
        for (Dialog d : AppDriver.dialogs()) {
            android.view.View v = d.getWindow().getDecorView().findViewById(com.quateza.jiujiu.R.id.ll_protocol);
            if (!d.isShowing() || v == null) continue;
            android.webkit.WebView w = d.getWindow().getDecorView().findViewById(com.quateza.jiujiu.R.id.tv_content);
            if (content.equals(shadowOf(w).getLastLoadDataWithBaseURL().data)) return true;
        }
        return false;
    }

    @Test
    public void announcementAndActivityPopupShowAndUpdateIsOffered() throws Exception {
        CoreApi.Catalog c = CoreApi.catalog(backend.state);
        c.notices.add(new String[]{"7", "系统公告", "<p>周末维护</p>"});
        c.campaigns.add(Map.of("content", "<p>新春活动</p>", "protocol", "", "button", List.of()));
        c.latestVersion = "99.0.0";
        c.latestAddress = "http://example.invalid/app.apk";
        try {
            MainActivity main = start("13800000071", 6);
            assertTrue(dialogTexts().toString(), dialogTexts().contains("系统公告"));
            assertTrue("activity popup shown", campaignShown("<p>新春活动</p>"));
            Intent next = shadowOf(main).getNextStartedActivity();
            while (next != null && !DownloadActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(main).getNextStartedActivity();
            }
            assertTrue("update prompt opened", next != null);
            assertEquals("版本更新", next.getStringExtra("extra_title"));
            assertEquals(c.latestAddress, next.getStringExtra("extra_url"));
        } finally {
            c.notices.clear();
            c.campaigns.clear();
            c.latestVersion = "2.0.0";
            c.latestAddress = "";
        }
    }

    @Test
    public void activityPopupWithoutButtonsShows() throws Exception {
        CoreApi.Catalog c = CoreApi.catalog(backend.state);
        c.campaigns.add(Map.of("content", "<p>夏日活动</p>", "protocol", ""));
        try {
            start("13800000079", 6);
            assertTrue("activity popup shown", campaignShown("<p>夏日活动</p>"));
        } finally {
            c.campaigns.clear();
        }
    }

    @Test
    public void userWithoutRealNameIsAskedForItInsteadOfNoticesUntilItPasses() throws Exception {
        CoreApi.catalog(backend.state).notices.add(new String[]{"8", "系统公告", "x"});
        try {
            MainActivity main = start("13800000072", 1);
            assertTrue(!dialogTexts().contains("系统公告"));
            android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue("real-name gate shown", pop != null && pop.isShowing());
            assertTrue(AppDriver.texts(pop.getContentView()).contains("去实名"));
            // the real name passes review: 智能还款 opens the real-name page, which reloads the user and closes; 智能还款 then opens
            backend.state.byPhone("13800000072").info.put("u_auth_status", 3);
            while (app.peekNext() != null) shadowOf(main).getNextStartedActivity(); // the start's own pages
            AdapterView<?> grid = main.findViewById(R.id.gv_changeImg);
            AppDriver.tapItem(grid, 1);   // 智能还款 (skip 6)
            android.app.Activity realName = app.next();
            app.settle();
            assertTrue(realName instanceof RealNameActivity_A && realName.isFinishing());
            Thread.sleep(1000);
            AppDriver.tapItem(grid, 1);
            assertEquals(IntelligentCardActivity.class.getName(), app.peekNext().getComponent().getClassName());
        } finally {
            CoreApi.catalog(backend.state).notices.clear();
        }
    }

    /** A plan with a missed task asks whether it was done; then the sign-in reminder; then today's tasks. */
    @Test
    public void planReminderThenSignInThenTodaysTasks() throws Exception {
        State.User u = signIn("13800000073", 6);
        openPlan(u);
        CoreApi.planOpenedDaysAgo(u, 1);   // tasks yesterday (missed), today, tomorrow
        MainActivity main = start();
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("工商银行(7894)", "1", "3")));
        AppDriver.tapText(main, "已完成");
        app.settle();
        assertEquals("已确认完成", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogTexts().toString(), dialogTexts().toString().contains("您已连续签到0天"));
        AppDriver.tapText(main, "取消");
        app.settle();
        android.view.View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(AppDriver.texts(pop).toString(), AppDriver.texts(pop).contains("您今天有1笔还款任务待执行"));
        pop.findViewById(R.id.btn_goDone).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IntelligentCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("select", 0));
    }

    /** 未完成 on the plan reminder puts the missed task after the plan's last day, its weekday in Chinese as the plan list shows it. */
    @Test
    public void planReminderNotDonePostponesTheMissedTask() throws Exception {
        State.User u = signIn("13800000078", 6);
        String card = openPlan(u);
        CoreApi.planOpenedDaysAgo(u, 1);
        MainActivity main = start();
        AppDriver.tapText(main, "未完成");
        app.settle();
        assertEquals("未完成的任务已顺延", ShadowToast.getTextOfLatestToast());
        org.json.JSONArray months = call("scPlanTaskList&planId=" + card).getJSONArray("data");
        org.json.JSONArray tasks = months.getJSONObject(months.length() - 1).getJSONArray("list");
        org.json.JSONObject moved = tasks.getJSONObject(tasks.length() - 1);
        assertEquals(LocalDate.now().plusDays(2).toString(), moved.getString("day"));
        assertTrue(moved.getString("weekDay"), moved.getString("weekDay").matches("星期[一二三四五六日]"));
    }

    /** A repayment reminder due today, then the coupon the sign-in gave, whose button opens the coupons. */
    @Test
    public void billNoticeThenNewCouponOpensCoupons() throws Exception {
        State.User u = signIn("13800000074", 6);
        int day = LocalDate.now().getDayOfMonth();
        call("recordSetNotice&open=1&time=" + (day > 28 ? 1 : day) + "&id=" + openPlan(u));
        call("doPlanTask");
        call("completeSharePoster");
        call("receiveAward");
        MainActivity main = start();
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("工商银行", "尾号7894")));
        ByWord.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "关闭");
        app.settle();
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(List.of("1.00", "打卡奖励优惠券")));
        AppDriver.tapText(main, "去使用");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CouponsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("优惠券", next.getStringExtra("title"));
    }

    /** A VIP-gated user taps 智能还款: the VIP popup lists the catalogue's articles fetched at the start. */
    @Test
    public void vipGatedUserSeesTheCataloguesVipArticles() throws Exception {
        CoreApi.catalog(backend.state).vipArticles.add("会员每日收款不限额");
        try {
            MainActivity main = start("13800000075", 4);
            AdapterView<?> grid = main.findViewById(R.id.gv_changeImg);
            android.widget.PopupWindow atStart = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            AppDriver.tapItem(grid, 1);   // 智能还款 (skip 6)
            android.widget.PopupWindow gate = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(gate != atStart && gate.isShowing());
            android.view.View pop = gate.getContentView();
            ListAdapter rows = ((ListView) pop.findViewById(R.id.lv_notice)).getAdapter();
            List<Object> shown = new ArrayList<>();
            for (int i = 0; i < rows.getCount(); i++) shown.add(rows.getItem(i));
            assertEquals(CoreApi.catalog(backend.state).vipArticles, shown);
        } finally {
            CoreApi.catalog(backend.state).vipArticles.remove("会员每日收款不限额");
        }
    }

    /** A user without a device (status 5) gets the device popup at the start; its 申请设备 opens the app's apply page. */
    @Test
    public void devicePopupsApplyButtonOpensTheApplyPage() throws Exception {
        MainActivity main = start("13800000077", 5);
        android.view.View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (shadowOf(main).getNextStartedActivity() != null) { } // the start's own pages
        ByWord.tap(pop, "申请设备");
        app.settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ApplyPosActivoty.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
    }

    /** Face re-check prompt -> UserLivingIdentifyActivity; a free-POS offer made later is asked for within 30 s. */
    @Test
    public void faceRecheckPromptThenFreePosOffer() throws Exception {
        signIn("13800000076", 6).info.put("face_recheck", "1");   // the server asked for a new face picture
        List<String> offer = CoreApi.catalog(backend.state).posOffer;
        try {
            MainActivity main = start();
            assertTrue(dialogTexts().toString(), dialogTexts().toString().contains("请完成人脸验证"));
            main.noticeDialog.findViewById(R.id.btn_chenge).performClick();
            assertEquals(UserLivingIdentifyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            offer.addAll(List.of("免费领POS", "立即申请", "您有一台免费POS机待领取"));
            app.run(30500);
            assertTrue(dialogTexts().toString(), dialogTexts().contains("您有一台免费POS机待领取"));
            AppDriver.tapText(main, "立即申请");
            assertEquals(ApplyFreePosActivoty.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            offer.clear();
        }
    }
}
