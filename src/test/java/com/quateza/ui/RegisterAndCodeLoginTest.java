package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quateza.jiujiu.R;
import com.quateza.utils.PrefUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.InfraApi;
import backend.State;

/** Registering (two steps or one page) with the SMS code, and logging in with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndCodeLoginTest extends Ui2TestBase {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void twoStepRegistrationWithTheSmsCodeAndAnInvitation() {
        InfraApi.createUser(backend.state, "13811110000", "pass1234");
        RegisterActivity reg = open(RegisterActivity.class, new Intent());
        type(reg, R.id.et_phone, "13811112222");
        click(reg, R.id.btn_next);
        assertTrue(visible(reg.findViewById(R.id.rl_step2)));
        type(reg, R.id.et_password, "reg12345");
        ByWord.tap(reg, "获取验证码");
        driver.settle();
        String sms = backend.state.lastSms("13811112222", "register");
        type(reg, R.id.et_code, sms.equals("000000") ? "111111" : "000000");
        type(reg, R.id.et_invite, "13811110000");
        ((CheckBox) reg.findViewById(R.id.cb_xieyi)).setChecked(true);
        click(reg, R.id.btn_confirm);
        driver.settle();
        assertEquals("验证码错误", toast());
        assertEquals("", PrefUtils.getString(app, "session"));

        type(reg, R.id.et_code, sms);
        assertEquals(List.of(false), inQuery("register", "password", () -> {
            click(reg, R.id.btn_confirm);
            driver.run(1500);
        }));
        State.User u = backend.state.byPhone("13811112222");
        assertNotNull(u);
        assertEquals("13811110000", u.info.get("u_agent_id"));
        assertNotNull(backend.state.bySession(PrefUtils.getString(app, "session")));
        assertTrue(reg.isFinishing());
    }

    @Test
    public void smsCodeLoginSubmitsAtSixDigits() throws Exception {
        InfraApi.createUser(backend.state, "13811113333", "pass1234");
        LoginByCodeActivity byCode = open(LoginByCodeActivity.class, new Intent());
        type(byCode, R.id.et_account, "13811113333");
        click(byCode, R.id.btn_get_code);
        driver.settle();
        LoginCodeActivity enter = (LoginCodeActivity) next();
        assertEquals("13811113333", enter.getIntent().getStringExtra("account"));
        type(enter, R.id.et_code, backend.state.lastSms("13811113333", "login"));
        driver.run(1500);
        assertNotNull(backend.state.bySession(PrefUtils.getString(app, "session")));
        assertTrue(enter.isFinishing());
    }

    @Test
    public void smsCodeLoginOfANewNumberGoesOnToRegistering() throws Exception {
        LoginByCodeActivity byCode = open(LoginByCodeActivity.class, new Intent());
        type(byCode, R.id.et_account, "13811115555");
        click(byCode, R.id.btn_get_code);
        driver.settle();
        LoginCodeActivity enter = (LoginCodeActivity) next();
        type(enter, R.id.et_code, backend.state.lastSms("13811115555", "login"));
        driver.run(1500);
        RegisterNewActivity reg = (RegisterNewActivity) next();
        register(reg, "13811115555");
        assertTrue(reg.isFinishing());
        shadowOf(enter).receiveResult(shadowOf(enter).getNextStartedActivityForResult().intent, shadowOf(reg).getResultCode(), null);
        assertTrue(enter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(enter).getResultCode());
    }

    @Test
    public void singlePageRegistration() {
        RegisterNewActivity reg = open(RegisterNewActivity.class, new Intent());
        assertEquals(List.of(false), inQuery("register", "password", () -> register(reg, "13811114444")));
        assertNotNull(backend.state.byPhone("13811114444"));
        assertNotNull(backend.state.bySession(PrefUtils.getString(app, "session")));
        assertTrue(reg.isFinishing());
    }

    /** Fills the one-page registration with the phone's SMS code and confirms it. */
    private void register(RegisterNewActivity reg, String phone) {
        type(reg, R.id.et_phone, phone);
        type(reg, R.id.et_password, "reg12345");
        ByWord.tap(reg, "获取验证码");
        driver.settle();
        type(reg, R.id.et_code, backend.state.lastSms(phone, "register"));
        ((CheckBox) reg.findViewById(R.id.cb_xieyi)).setChecked(true);
        click(reg, R.id.btn_confirm);
        driver.run(1500);
    }
}
