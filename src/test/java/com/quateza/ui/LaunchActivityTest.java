package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import backend.BackendTest;
import backend.InfraApi;
import backend.StubBackend;

import com.quateza.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The start: launcher -> splash (privacy, permissions, 2 s) -> AdvertActivity or MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest extends BackendTest {
    private final AppDriver app = new AppDriver();

    /** Launches, agrees to the privacy policy and lets the 2 s splash timer run out. */
    private Activity splash() throws Exception {
        Activity launch = app.launch();
        app.settle();
        assertTrue("privacy dialog", AppDriver.tapText(launch, "同意"));
        app.settle();
        app.run(2500);
        return launch;
    }

    /** The backend's splash settings (its first call makes them). */
    static InfraApi.Splash splash(StubBackend backend) throws Exception {
        new java.net.URL(backend.url() + "/api.php?map=bootImage").openStream().close();
        return backend.state.<InfraApi.Splash>bag("splash", () -> null);
    }

    @Test
    public void advertsFromBackendOpenAdvertActivity() throws Exception {
        List<String[]> adverts = splash(backend).adverts;
        adverts.clear();
        adverts.add(new String[]{"yd1", "1", "", "新人有礼"});
        Activity launch = splash();
        Intent next = app.peekNext();
        assertEquals(AdvertActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, ((List<?>) next.getSerializableExtra("content")).size());
        assertTrue(launch.isFinishing());
        // the advert page counts 4 s down, then opens the main screen
        Activity advert = app.next();
        app.run(4500);
        assertEquals(MainActivity.class.getName(), app.peekNext().getComponent().getClassName());
        assertTrue(advert.isFinishing());
    }

    @Test
    public void withoutAdvertsSplashHeadsToMain() throws Exception {
        splash(backend).adverts.clear();
        splash();
        assertEquals(MainActivity.class.getName(), app.peekNext().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsShowToastAndSettingsDialog() throws Exception {
        app.grant = false;
        Activity launch = splash();
        assertEquals("我们需要的权限被您禁止，请手动设置", ShadowToast.getTextOfLatestToast());
        List<Dialog> dialogs = AppDriver.dialogs();
        assertTrue(AppDriver.texts(dialogs.get(dialogs.size() - 1).getWindow().getDecorView()).contains("去设置"));
        // the splash stays: the timer only starts once everything is granted
        assertNull(app.peekNext());
        assertTrue(AppDriver.tapText(launch, "去设置"));
        app.settle();
        assertNotNull(app.peekNext());
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.peekNext().getAction());
    }
}
