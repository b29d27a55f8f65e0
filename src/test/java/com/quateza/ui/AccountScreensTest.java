package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.quateza.jiujiu.R;
import com.quateza.start.AppDriver;
import com.quateza.utils.PrefUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.InfraApi;
import backend.State;

/** Password login, setting and changing the password from the settings menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends Ui2TestBase {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The login screen, the agreement ticked, account and password typed, 登录 tapped. */
    private LoginActivity passwordLogin(String account, String password) {
        LoginActivity login = open(LoginActivity.class, new Intent());
        ((CheckBox) login.findViewById(R.id.cb_xieyi1)).setChecked(true);
        type(login, R.id.et_account, account);
        type(login, R.id.et_pwd, password);
        click(login, R.id.login);
        driver.settle();
        return login;
    }

    @Test
    public void passwordLoginStoresTheSessionAndAWrongPasswordIsRefused() {
        InfraApi.createUser(backend.state, "13800001111", "pass1234");
        LoginActivity login = passwordLogin("13800001111", "wrong123");
        assertEquals("", PrefUtils.getString(app, "session"));
        assertTrue(toast(), toast().contains("密码"));

        type(login, R.id.et_pwd, "pass1234");
        click(login, R.id.login);
        driver.run(1500);
        String session = PrefUtils.getString(app, "session");
        assertNotNull(backend.state.bySession(session));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordWithSignsLogsIn() {
        InfraApi.createUser(backend.state, "13800001112", "pa&ss+12");
        assertEquals(List.of(false), inQuery("login", "password", () -> {
            passwordLogin("13800001112", "pa&ss+12");
            driver.run(1500);
        }));
        assertNotNull(backend.state.bySession(PrefUtils.getString(app, "session")));
    }

    @Test
    public void settingsSetAFirstPassword() throws Exception {
        State.User u = signIn("13800002222", "");
        SettingActivity settings = open(SettingActivity.class, new Intent());
        ListView rows = settings.findViewById(R.id.lv_set);
        tapItem(rows, 1); // 设置登录密码
        Activity setPwd = next();
        assertTrue(setPwd instanceof SetPwdActivity);
        type(setPwd, R.id.et_password, "first123");
        type(setPwd, R.id.et_doublePassword, "first124");
        ByWord.tap(setPwd, "确定");
        assertEquals("输入密码不一致", toast());
        type(setPwd, R.id.et_doublePassword, "first123");
        assertEquals(List.of(false), inQuery("userPerfectPassword", "newPassword", () -> {
            ByWord.tap(setPwd, "确定");
            driver.settle();
        }));
        assertEquals("first123", u.password);
        assertTrue(setPwd.isFinishing());
    }

    @Test
    public void changingThePasswordChecksTheOldOneAndEndsTheSession() {
        State.User u = signIn("13800003333", "old12345");
        String session = PrefUtils.getString(app, "session");
        SetPwdActivity change = open(SetPwdActivity.class, new Intent().putExtra("code", 1));
        type(change, R.id.et_oldPassword, "nope1234");
        type(change, R.id.et_newPassword, "new12345");
        ByWord.tap(change, "确定");
        driver.settle();
        assertEquals("原密码错误", toast());
        assertEquals("old12345", u.password);

        type(change, R.id.et_oldPassword, "old12345");
        assertEquals(List.of(false), inQuery("userChangePassword", "password", () -> {
            ByWord.tap(change, "确定");
            driver.settle();
        }));
        assertEquals("new12345", u.password);
        assertNull(backend.state.bySession(session));
        assertTrue(change.isFinishing());
    }

    @Test
    public void forcedPasswordChangeIsNotAskedAgainAtTheNextLogin() throws Exception {
        State.User u = InfraApi.createUser(backend.state, "13800003337", "old12345");
        u.info.put("u_is_change_pwd", "2"); // the server requires a new password
        LoginActivity login = passwordLogin("13800003337", "old12345");
        AppDriver.dialogs().get(AppDriver.dialogs().size() - 1).findViewById(R.id.btn_confirm).performClick();
        Activity change = next();
        type(change, R.id.et_oldPassword, "old12345");
        type(change, R.id.et_newPassword, "new12345");
        ByWord.tap(change, "确定");
        driver.settle();
        shadowOf(login).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), null);
        int prompts = AppDriver.dialogs().size();
        type(login, R.id.et_pwd, "new12345");
        click(login, R.id.login);
        driver.run(1500);
        assertEquals(prompts, AppDriver.dialogs().size()); // no prompt again
        assertTrue(login.isFinishing());
    }

    @Test
    public void logOutFromSettingsAsksForThePasswordAgain() {
        signIn("13800003334", "pass1234");
        SettingActivity settings = open(SettingActivity.class, new Intent());
        click(settings, R.id.btn_exit);
        driver.settle();
        assertEquals("3", PrefUtils.getString(app, "againlogin"));
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void wechatLoginSignsInTheBoundAccount() throws Exception {
        State.User u = InfraApi.createUser(backend.state, "13800003335", "pass1234");
        u.info.put("wx_unionid", "u_wx_user"); // bound earlier to the stand-in WeChat user wx_user
        ActivityController<LoginActivity> c = wechatLogin();
        assertNotNull(backend.state.bySession(PrefUtils.getString(app, "session")));
        // the WeChat nickname was pushed to the account after the login
        assertEquals("wx_user", ((java.util.Map<?, ?>) u.data.get("wechat")).get("nick"));
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void wechatLoginOfAnUnboundWechatBindsAPhone() throws Exception {
        ActivityController<LoginActivity> c = wechatLogin();
        Activity bind = next();
        assertTrue(String.valueOf(bind), bind instanceof BindAccountActivity);
        type(bind, R.id.et_account, "13800003336");
        ByWord.tap(bind, "获取验证码");
        driver.settle();
        type(bind, R.id.et_code, backend.state.lastSms("13800003336", "wxbind"));
        click(bind, R.id.btn_change);
        driver.settle();
        assertEquals("u_wx_user", backend.state.byPhone("13800003336").info.get("wx_unionid"));
        assertEquals(1, com.quateza.utils.CommonUtils.getPersonDBManager(app).getPerson().getTranseform_user_status()); // real name still to do
        shadowOf(c.get()).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), null);
        driver.settle();
        assertTrue(c.get().isFinishing());
    }

    /** The login screen's WeChat button, the stand-in WeChat answering its auth code. */
    private ActivityController<LoginActivity> wechatLogin() throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup();
        ((CheckBox) c.get().findViewById(R.id.cb_xieyi1)).setChecked(true);
        click(c.get(), R.id.img_wxLogin);
        c.pause();
        driver.settle();
        next(); // WeChat answers with the auth code to the app's WXEntryActivity
        c.resume();
        driver.run(1500);
        return c;
    }
}
