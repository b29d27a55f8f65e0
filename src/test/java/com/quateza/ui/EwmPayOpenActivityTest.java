package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EwmPayOpenActivityTest extends Ui1ScreenTest {

    /** region, category (its first shop picked) and address open QR collection for the merchant */
    @Test
    public void merchantOpensQrCollection() throws Exception {
        Intent extras = new Intent().putExtra("title", "开通扫码").putExtra("from", "mine").putExtra("card", "6222****7894")
                .putExtra("idNoStartDate", "2015-06-01").putExtra("idNoEndDate", "2035-06-01").putExtra("msg", "");
        EwmPayOpenActivity a = launch(EwmPayOpenActivity.class, extras);
        ByWord.tap(a, "选择地区");
        Intent picker = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                ApplyPosActivotyTest.address("440000", "广东省", "440300", "深圳市", "440305", "南山区"));
        ByWord.tap(a, "商户名称");   // no category yet: no shop list
        awaitToast("请选择商户类别");
        await(() -> { ByWord.tap(a, "商户类别"); return popup() != null; });   // once the categories are loaded
        tapRow((ListView) popup().findViewById(R.id.lv_listview), 0);
        await(() -> text(a, R.id.tv_shop_name).equals("久久快餐"));
        type(a, R.id.et_address, "科技园1号");
        click(a, R.id.btn_ewm_open);

        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(400, call("registerHuifu", "&countyCode=440305&cityCode=440300&address=x&shopCategory=5812"
                + "&shopCode=S58120001&startDate=2015-06-01&endDate=2035-06-01").getInt("ec"));   // opened once
        assertTrue(call("userScanType", "").getJSONObject("data").getInt("status") == 2);   // opened
    }
}
