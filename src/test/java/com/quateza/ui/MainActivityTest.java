package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.ListView;

import backend.CoreApi;
import backend.StubBackend;

import com.quateza.bean.HomeImgbean;
import com.quateza.jiujiu.R;
import com.quateza.start.AppDriver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The start reaching the main screen: the tab bar from the backend and the three tabs' content. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static StubBackend backend;
    private final AppDriver app = new AppDriver();

    /** Started before the app's process, so that MyApplication.onCreate reaches it too. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = StubBackend.start();
        LaunchActivityTest.splash(backend).adverts.clear();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Launcher -> splash (privacy agreed, permissions granted, 2 s) -> MainActivity. */
    private MainActivity start() throws Exception {
        Activity launch = app.launch();
        app.settle();
        AppDriver.tapText(launch, "同意");
        app.settle();
        app.run(2500);
        MainActivity main = (MainActivity) app.next();
        app.run(1000);
        return main;
    }

    private static AdapterView<?> view(MainActivity main, String tag, int id) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " shown", f != null && f.isVisible());
        return (AdapterView<?>) f.getView().findViewById(id);
    }

    @Test
    public void startShowsTabsFromBackendWithTheirContent() throws Exception {
        MainActivity main = start();
        AdapterView<?> bar = main.findViewById(R.id.gv_botttom);
        assertEquals(3, bar.getAdapter().getCount());
        List<String> tabs = AppDriver.texts(bar);
        assertTrue(tabs.toString(), tabs.containsAll(List.of("首页", "生活管家", "我的")));
        // home: the three collection tiles and a batch of four services
        assertEquals(3, view(main, "home", R.id.gv_shoukuan).getAdapter().getCount());
        assertEquals(4, view(main, "home", R.id.gv_changeImg).getAdapter().getCount());

        AppDriver.tapItem(bar, 1);
        app.run(1000);
        assertEquals(10, view(main, "live", R.id.gv_service).getAdapter().getCount());

        AppDriver.tapItem(bar, 2);
        app.run(1000);
        ListView menu = (ListView) view(main, "mine", R.id.lv_view);
        assertEquals(9, menu.getAdapter().getCount() - menu.getHeaderViewsCount());
    }

    @Test
    public void withoutTabsFromBackendTheLocalTabsShow() throws Exception {
        List<String[]> tabs = new java.util.ArrayList<>(CoreApi.catalog(backend.state).tabs);
        CoreApi.catalog(backend.state).tabs.clear();
        try {
            AdapterView<?> bar = start().findViewById(R.id.gv_botttom);
            assertEquals(3, bar.getAdapter().getCount());
            assertEquals(R.drawable.bottom_select_home3x, ((HomeImgbean) bar.getAdapter().getItem(0)).getRes_select_img());
        } finally {
            CoreApi.catalog(backend.state).tabs.addAll(tabs);
        }
    }

    @Test
    public void withoutLoginACollectionTileOpensLogin() throws Exception {
        MainActivity main = start();
        AppDriver.tapItem(view(main, "home", R.id.gv_shoukuan), 0);
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(99, login.requestCode & 0xffff); // a fragment's request code, in its low 16 bits
    }
}
