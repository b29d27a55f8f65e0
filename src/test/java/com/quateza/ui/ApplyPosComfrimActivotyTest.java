package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.quateza.jiujiu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplyPosComfrimActivotyTest extends Ui1ScreenTest {

    /** the VIP fee is paid on the in-app pay page; its success closes the confirmation */
    @Test
    public void vipFeeIsPaidOnThePayPage() throws Exception {
        JSONObject types = call("deviceTypeList", "").getJSONObject("data");
        JSONObject order = call("deviceApply", "&name=Zhang&phone=" + PHONE + "&pos_type=2&address=addr&recommendNum=")
                .getJSONObject("data");
        Intent extras = new Intent().putExtra("data", order.toString())
                .putExtra("applyType", types.getJSONArray("money").toString());
        ApplyPosComfrimActivoty a = launch(ApplyPosComfrimActivoty.class, extras);
        assertEquals("蓝牙POS", text(a, R.id.tv_posType));

        tapRow((GridView) view(a, R.id.gv_applyType), 1);    // 会员模式
        assertEquals(order.getString("vip_money"), text(a, R.id.tv_searchMoney));
        tapRow((ListView) view(a, R.id.lv_zhifu), 2);         // 银联在线支付 (in-app page)
        click(a, R.id.tv_zhifu);

        Intent page = awaitStarted(a);
        assertEquals(WebviewZhifuActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(backend.url()));
        shadowOf(a).receiveResult(page, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
