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
public class ApplyFreePosActivotyTest extends Ui1ScreenTest {

    /** a device change is ordered and paid on the in-app pay page; it stays unpaid until paid */
    @Test
    public void deviceChangeGoesToThePayPage() throws Exception {
        ApplyFreePosActivoty a = launch(ApplyFreePosActivoty.class, new Intent().putExtra("title", "更换设备").putExtra("type", 2));
        await(() -> text(a, R.id.et_phone).equals(PHONE));
        type(a, R.id.et_name, "赵六");
        ByWord.tap(a, "选择地区");
        Intent picker = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                ApplyPosActivotyTest.address("110000", "北京市", "110100", "北京市", "110105", "朝阳区"));
        type(a, R.id.et_address, "建国路3号");
        ByWord.tap(a, "选择支付方式");
        tapDialogRow(R.id.lv_listview, 1);                 // 银联在线支付
        assertEquals("银联在线支付", text(a, R.id.tv_payType));
        ByWord.tap(a, "立即支付");

        Intent page = awaitStarted(a);
        assertEquals(WebviewZhifuActivity.class.getName(), page.getComponent().getClassName());
        JSONObject change = call("changePosHistory", "").getJSONArray("data").getJSONObject(0);
        assertEquals("待支付", change.getString("send_status"));
        assertEquals("北京市北京市朝阳区建国路3号", change.getString("address"));
    }
}
