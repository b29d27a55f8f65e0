package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlador.paysdk.PaySdkEnvionment;
import com.lanlador.paysdk.PaySdkTestBase;
import com.lanlador.paysdk.ui.home.RootActivity;
import com.quateza.adapter.PlanEditAdapter;
import com.quateza.jiujiu.R;
import com.quateza.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Ui1Api;

/** Paying a smart-repayment task with the card reader: the task's order handed to the pay SDK (behind its licence check). */
@RunWith(RobolectricTestRunner.class)
public class IntelligentTaskPayTest extends PaySdkTestBase {

    private JSONObject call(String map, String query) throws Exception {
        URL url = new URL(backend.url() + "/api.php?map=" + map + "&plum_session_api=" + PrefUtils.getString(app(), "session") + query);
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void taskIsPaidThroughThePaySdk() throws Exception {
        signIn();
        String cardId = Ui1Api.addCard(backend.state, user, "6222021234567894", PHONE);
        call("scEditCardInfo", "&id=" + cardId + "&amount=20000&useTimeId=1&billDay=10");
        call("scOpenPlan", "&id=" + cardId + "&type=2&province=GD&city=SZ&planTimes=1");
        String taskId = call("scTodayTaskList", "").getJSONArray("data").getJSONObject(0).getString("id");
        initSdkBehindLicence();

        IntelligentOrderDetailsActivity a = Robolectric.buildActivity(IntelligentOrderDetailsActivity.class,
                new Intent(app(), IntelligentOrderDetailsActivity.class).putExtra("id", taskId).putExtra("planId", cardId)).setup().get();
        await("task details", () -> a.findViewById(R.id.tv_planValue) != null
                && ((TextView) a.findViewById(R.id.tv_planValue)).getText().toString().startsWith("工商银行"));
        // the merchant row's picker: the first shop of the list
        ListView rows = a.findViewById(R.id.lv_plandetailslist);
        await("merchant row", () -> rows.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter() instanceof PlanEditAdapter);
        java.lang.reflect.Field shopList = IntelligentOrderDetailsActivity.class.getDeclaredField("idNameList");
        shopList.setAccessible(true);
        await("shop list", () -> !((java.util.List<?>) get(shopList, a)).isEmpty());
        ListAdapter plan = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        View merchant = plan.getView(plan.getCount() - 1, null, rows);
        merchant.findViewById(R.id.img_edit).performClick();
        ListView shops = ShadowDialog.getLatestDialog().findViewById(R.id.lv_listview);
        shops.performItemClick(null, 0, 0);
        a.findViewById(R.id.btn_zhifu).performClick();
        // SDK login, the task's pay order, then startPay: the SDK starts its flow and opens its collection screen
        await("the pay SDK's flow", () -> events.contains("start"));
        Intent sdk = shadowOf(a).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), sdk.getComponent().getClassName());
        assertEquals(1, call("scTaskNewDetails", "&id=" + taskId).getJSONObject("data").getInt("status"));
        PaySdkEnvionment.interruptFlow();
    }

    private static Object get(java.lang.reflect.Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
