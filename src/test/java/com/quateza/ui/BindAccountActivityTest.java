package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quateza.jiujiu.R;
import com.quateza.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindAccountActivityTest extends Ui1ScreenTest {

    /** a WeChat sign-in is bound to a new phone with the SMS code and signs the user in */
    @Test
    public void wechatIsBoundToPhoneWithSmsCode() {
        String before = PrefUtils.getString(RuntimeEnvironment.getApplication(), "session");
        Intent extras = new Intent().putExtra("title", "绑定手机号").putExtra("unionid", "UNION-1").putExtra("openid", "OPEN-1");
        BindAccountActivity a = launch(BindAccountActivity.class, extras);
        type(a, R.id.et_account, "13900139000");
        ByWord.tap(a, "获取验证码");
        await(() -> text(a, R.id.tv_getCode).endsWith("s后重发"));   // the code is sent, its signature kept
        type(a, R.id.et_code, backend.state.lastSms("13900139000", "wxbind"));
        click(a, R.id.btn_change);

        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("UNION-1", backend.state.byPhone("13900139000").info.get("wx_unionid"));
        assertNotEquals(before, PrefUtils.getString(RuntimeEnvironment.getApplication(), "session"));
    }
}
