package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quateza.bean.AddressBean;
import com.quateza.jiujiu.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplyPosActivotyTest extends Ui1ScreenTest {

    static Intent address(String... codeName) {
        Intent data = new Intent();
        String[] keys = {"provinceBean", "cityBean", "countryBean"};
        for (int i = 0; i < 3; i++) {
            AddressBean b = new com.google.gson.Gson().fromJson(
                    "{\"sa_code\":\"" + codeName[2 * i] + "\",\"sa_name\":\"" + codeName[2 * i + 1] + "\"}", AddressBean.class);
            data.putExtra(keys[i], b);
        }
        return data;
    }

    /** the filled form becomes an application; its confirmation opens with the first POS type */
    @Test
    public void applicationGoesToItsConfirmation() throws Exception {
        Intent extras = new Intent().putExtra("title", "在线申请设备").putExtra("type", 1);
        ApplyPosActivoty a = launch(ApplyPosActivoty.class, extras);
        await(() -> text(a, R.id.et_phone).equals(PHONE));
        type(a, R.id.et_name, "张三");
        ByWord.tap(a, "选择地区");
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(AddressActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                address("440000", "广东省", "440300", "深圳市", "440305", "南山区"));
        type(a, R.id.et_address, "科技园1号");
        ByWord.tap(a, "提交申请");

        Intent confirm = awaitStarted(a);
        assertEquals(ApplyPosComfrimActivoty.class.getName(), confirm.getComponent().getClassName());
        JSONObject data = new JSONObject(confirm.getStringExtra("data"));
        assertEquals("传统POS", data.getString("pos_type"));
        assertEquals("广东省深圳市南山区科技园1号", data.getString("address"));
    }
}
