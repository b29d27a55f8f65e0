package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendTest;
import backend.CoreApi;
import backend.InfraApi;
import backend.StubBackend;
import backend.Ui2Api;

import com.quateza.bean.HomeImgbean;
import com.quateza.bean.ServiceItemBean;
import com.quateza.jiujiu.R;
import com.quateza.start.AppDriver;
import com.quateza.utils.PrefUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The start reaching the main screen: the tab bar from the backend and the three tabs' content. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends BackendTest {
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void noAdverts() throws Exception {
        LaunchActivityTest.splash(backend).adverts.clear();
    }

    /** Launcher -> splash (privacy agreed, permissions granted, 2 s) -> MainActivity. */
    static MainActivity start(AppDriver app) throws Exception {
        Activity launch = app.launch();
        app.settle();
        AppDriver.tapText(launch, "同意");
        app.settle();
        app.run(2500);
        MainActivity main = (MainActivity) app.next();
        app.run(1500);
        return main;
    }

    private MainActivity start() throws Exception {
        return start(app);
    }

    /** Signs the user in with the given transeform_user_status (6: no gate popup at the start); returns the session. */
    static String signIn(StubBackend backend, String phone, int status) {
        String session = InfraApi.signIn(backend, phone, "123456");
        backend.state.byPhone(phone).info.put("transeform_user_status", status);
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "session", session);
        return session;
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
        AdapterView<?> services = view(main, "home", R.id.gv_changeImg);
        assertEquals(4, services.getAdapter().getCount());
        String first = ((ServiceItemBean) services.getAdapter().getItem(0)).getName();
        main.findViewById(R.id.tv_change).performClick(); // 换一批
        app.run(1000);
        assertNotEquals(first, ((ServiceItemBean) services.getAdapter().getItem(0)).getName());

        AppDriver.tapItem(bar, 1);
        app.run(1000);
        assertEquals(8, view(main, "live", R.id.gv_service).getAdapter().getCount());

        AppDriver.tapItem(bar, 2);
        app.run(1000);
        ListView menu = (ListView) view(main, "mine", R.id.lv_view);
        assertEquals(14, menu.getAdapter().getCount() - menu.getHeaderViewsCount());
    }

    @Test
    public void mineShowsTheRefreshedUserAndRoutesMenuAndGrid() throws Exception {
        signIn(backend, "13900000071", 6);
        backend.state.byPhone("13900000071").info.put("u_real_name", "王小明");
        backend.state.byPhone("13900000071").info.put("u_type", 2); // VIP: may share
        MainActivity main = start();
        AppDriver.tapItem((AdapterView<?>) main.findViewById(R.id.gv_botttom), 2);
        app.run(1000);
        ListView menu = (ListView) view(main, "mine", R.id.lv_view);
        AdapterView<?> grid = (AdapterView<?>) menu.findViewById(R.id.gv_service);
        assertEquals("王小明", ((TextView) menu.findViewById(R.id.tv_personame)).getText().toString());
        // rows after the header: 个人信息, 购买设备, 活动中心, 联系我们; grid tiles: 收款订单, 分享好友
        Object[][] taps = {{menu, 2, PersonInfoActivity.class}, {menu, 7, BuyPosChooseActivoty.class},
                {menu, 10, PromotionsActivity.class}, {menu, 13, ContactUsActivity.class},
                {grid, 1, OrderListsActivity.class}, {grid, 3, ShareAppActivity.class}};
        for (Object[] t : taps) {
            Thread.sleep(1000); // a second tap within a second of wall time is dropped
            AppDriver.tapItem((AdapterView<?>) t[0], (Integer) t[1]);
            assertEquals(((Class<?>) t[2]).getName(), started());
        }
        Thread.sleep(1000);
        AppDriver.tapItem(menu, 12); // 推广分享: the share popup
        app.run(1000);
        ByWord.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "微信好友");
    }

    @Test
    public void collectionTileGatesThenOpensAndServiceEntriesOpen() throws Exception {
        String phone = "13900000072";
        signIn(backend, phone, 6);
        Map<String, Object> info = backend.state.byPhone(phone).info;
        MainActivity main = start();
        AdapterView<?> tiles = view(main, "home", R.id.gv_shoukuan);
        AppDriver.tapItem(tiles, 0); // 刷卡收款 without real name: the real-name gate
        app.run(1000);
        assertEquals(RealNameActivity_A.class.getName(), started());

        info.put("u_auth_status", 3); // real name passed, VIP, a reader bound
        info.put("u_bank_card", "6222020000001234");
        info.put("u_type", 2);
        Ui2Api.devices(backend.state).put("M2-0072", Map.<String, Object>of("user", phone));
        Thread.sleep(1000);
        AppDriver.tapItem(tiles, 0);
        app.run(1000);
        assertEquals(ShoukuanNewActivity.class.getName(), started());

        AdapterView<?> services = view(main, "home", R.id.gv_changeImg);
        int i = 0;
        while (!"信用卡还款".equals(((ServiceItemBean) services.getAdapter().getItem(i)).getName())) i++;
        Thread.sleep(1000);
        AppDriver.tapItem(services, i);
        app.run(1000);
        assertEquals(CreditCardPersonActivity.class.getName(), started());

        AppDriver.tapItem((AdapterView<?>) main.findViewById(R.id.gv_botttom), 1); // 生活管家
        app.run(1000);
        AdapterView<?> life = view(main, "live", R.id.gv_service);
        for (int j = 0; j < life.getAdapter().getCount(); j++) { // each Live service opens its page (违章查询: its notice)
            ServiceItemBean s = (ServiceItemBean) life.getAdapter().getItem(j);
            Thread.sleep(1000);
            ShadowToast.reset();
            AppDriver.tapItem(life, j);
            assertTrue(s.getName(), started() != null || s.getMessage().equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void liveTabWithFewerThanThreeFeaturedServicesOpens() throws Exception {
        @SuppressWarnings("unchecked")
        List<Object> services = (List<Object>) (List<?>) CoreApi.catalog(backend.state).services;
        List<Object> all = new ArrayList<>(services);
        services.remove(4); // 邀请好友 and 极速办卡: 信用卡测评 is the one featured service left
        services.remove(2);
        try {
            MainActivity main = start();
            AppDriver.tapItem((AdapterView<?>) main.findViewById(R.id.gv_botttom), 1);
            app.run(1000);
            assertEquals(6, view(main, "live", R.id.gv_service).getAdapter().getCount());
        } finally {
            services.clear();
            services.addAll(all);
        }
    }

    @Test
    public void serviceThatSwitchesTabsShowsTheMineTab() throws Exception {
        MainActivity main = start();
        com.quateza.fragment.Fragment_Home_New.actionCallback.onAction(); // what a skip-7 service calls
        app.run(1000);
        view(main, "mine", R.id.lv_view);
    }

    private String started() {
        Intent i = app.peekNext();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity main = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次返回键退出"));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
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
