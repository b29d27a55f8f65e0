package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest extends Ui1ScreenTest {

    /** a user signed in by code sets a login password, typed twice */
    @Test
    public void passwordIsSet() {
        ChangePwdActivity a = launch(ChangePwdActivity.class, null);
        type(a, R.id.et_password, "newpass123");
        type(a, R.id.et_doublePassword, "newpass124");
        ByWord.tap(a, "确定");
        awaitToast("输入密码不一致");

        type(a, R.id.et_doublePassword, "newpass123");
        assertEquals(java.util.List.of(false), inQuery("userPerfectPassword", "newPassword", () -> {
            ByWord.tap(a, "确定");
            await(a::isFinishing);
        }));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("newpass123", user.password);
    }
}
