package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import backend.CoreApi;
import backend.InfraApi;
import backend.StubBackend;

import com.quateza.start.AppDriver;
import com.quateza.utils.PrefUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** MainActivity's and the Home tab's popups for a signed-in user, from the backend's state. */
@RunWith(RobolectricTestRunner.class)
public class MainPopupsTest {
    private static StubBackend backend;
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = StubBackend.start();
        LaunchActivityTest.splash(backend).adverts.clear();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Signs the user in (status: transeform_user_status), then launcher -> splash -> MainActivity. */
    private MainActivity start(String phone, int status) throws Exception {
        String session = InfraApi.signIn(backend, phone, "123456");
        backend.state.byPhone(phone).info.put("transeform_user_status", status);
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "session", session);
        Activity launch = app.launch();
        app.settle();
        AppDriver.tapText(launch, "同意");
        app.settle();
        app.run(2500);
        MainActivity main = (MainActivity) app.next();
        app.run(1500);
        return main;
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
            if (content.equals(shadowOf(w).getLastLoadData().data)) return true;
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
    public void userWithoutRealNameIsAskedForItInsteadOfNotices() throws Exception {
        CoreApi.catalog(backend.state).notices.add(new String[]{"8", "系统公告", "x"});
        try {
            start("13800000072", 1);
            assertTrue(!dialogTexts().contains("系统公告"));
            android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue("real-name gate shown", pop != null && pop.isShowing());
            assertTrue(AppDriver.texts(pop.getContentView()).contains("去实名"));
        } finally {
            CoreApi.catalog(backend.state).notices.clear();
        }
    }
}
