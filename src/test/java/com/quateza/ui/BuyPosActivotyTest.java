package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quateza.jiujiu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyPosActivotyTest extends Ui1ScreenTest {

    /** the order is placed and handed to Alipay, which leaves it unpaid; another pay way can be chosen */
    @Test
    public void orderGoesToAlipayAndStaysUnpaid() throws Exception {
        BuyPosActivoty a = launch(BuyPosActivoty.class, new Intent().putExtra("title", "在线购买"));
        await(() -> text(a, R.id.et_phone).equals(PHONE));
        type(a, R.id.et_name, "王五");
        ByWord.tap(a, "选择地区");
        Intent picker = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                ApplyPosActivotyTest.address("330000", "浙江省", "330100", "杭州市", "330106", "西湖区"));
        type(a, R.id.et_address, "文三路2号");
        android.widget.ListView payWays = view(a, R.id.lv_zhifu);
        await(() -> payWays.getAdapter() != null && payWays.getAdapter().getCount() == 4);   // first way (Alipay) preselected
        click(a, R.id.tv_zhifu);

        awaitToast("支付失败");
        JSONObject order = call("devicePaymentOrderList", "&page=0").getJSONArray("data").getJSONObject(0);
        assertEquals("待支付", order.getString("orderStatusText"));
        assertEquals("浙江省杭州市西湖区文三路2号", order.getString("userAddress"));
        assertEquals("99.00", order.getString("orderAmount"));

        tapRow(payWays, 2);   // 银联在线支付 chosen instead: its pay page opens
        click(a, R.id.tv_zhifu);
        assertEquals(WebviewZhifuActivity.class.getName(), awaitStarted(a).getComponent().getClassName());
    }
}
