package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeAccountActivityTest extends Ui1ScreenTest {

    /** the account moves to a new phone after the login password and the new phone's SMS code; the app and the settings show the new phone */
    @Test
    public void accountMovesToNewPhone() {
        com.quateza.utils.PageNavigator.session = ""; // a fresh start: no navigation call has loaded the session yet
        ChangeAccountActivity a = launch(ChangeAccountActivity.class, null);
        type(a, R.id.et_account, "13700137000");
        type(a, R.id.et_password, "wrong-pwd");
        ByWord.tap(a, "获取验证码");
        awaitToast("登录密码错误");

        type(a, R.id.et_password, PASSWORD);
        ByWord.tap(a, "获取验证码");
        await(() -> text(a, R.id.tv_getCode).endsWith("s后重发"));   // the code is sent, its signature kept
        type(a, R.id.et_code, backend.state.lastSms("13700137000", "changeAccount"));
        click(a, R.id.btn_change);

        await(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertSame(user, backend.state.byPhone("13700137000"));
        com.quateza.db.PersonDBManager people = new com.quateza.db.PersonDBManager(a.getApplicationContext());
        await(() -> "13700137000".equals(people.getPerson().getU_phone()));
        SettingActivity settings = launch(SettingActivity.class, null);
        await(() -> com.quateza.start.AppDriver.control(settings.getWindow().getDecorView(), "13700137000") != null);   // the 修改账号 row
    }
}
