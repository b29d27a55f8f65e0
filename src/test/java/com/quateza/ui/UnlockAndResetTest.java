package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quateza.jiujiu.R;
import com.quateza.start.AppDriver;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.fingerline.ActFingerlineActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import backend.InfraApi;
import backend.State;

/** Unlocking with the gesture pattern or the fingerprint, a forgotten gesture; quick login for the stored account; resetting a forgotten password by SMS. */
@RunWith(RobolectricTestRunner.class)
public class UnlockAndResetTest extends Ui2TestBase {

    /** Draws the nodes (1-9, row by row) on the 3x3 pattern view. */
    private static void draw(View lock, int... nodes) {
        float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        float ox = (lock.getWidth() - cell * 3) / 2f, oy = (lock.getHeight() - cell * 3) / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < nodes.length; i++) {
            float x = ox + cell * ((nodes[i] - 1) % 3) + cell / 2, y = oy + cell * ((nodes[i] - 1) / 3) + cell / 2;
            MotionEvent e = MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            lock.dispatchTouchEvent(e);
            if (i == nodes.length - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** A signed-in user with the gesture 1235 set earlier and 5 tries, on the gesture unlock screen. */
    private LoginFingerActivity gestureUnlock(String phone) {
        signIn(phone, "pass1234");
        PrefUtils.putString(app, phone + "fingerprint_pwd", "1235");
        PrefUtils.putInt(app, phone + "errorlogin_count", 5);
        return open(LoginFingerActivity.class, new Intent());
    }

    @Test
    public void gestureUnlockCountsWrongPatternsAndLetsTheRightOneIn() {
        LoginFingerActivity unlock = gestureUnlock("13800012001");
        View lock = unlock.findViewById(R.id.lock_9_view);
        draw(lock, 1, 2, 3, 6);
        assertEquals("手势密码不正确,剩余尝试次数4次", ((TextView) unlock.findViewById(R.id.hint_desc_tv)).getText().toString());
        draw(lock, 1, 2, 3, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        assertEquals("2", PrefUtils.getString(app, "againlogin"));
        assertEquals(5, PrefUtils.getInt(app, "13800012001errorlogin_count"));
    }

    /** after 退出登录 the right gesture goes on with the saved session: settings load the account's rows */
    @Test
    public void gestureUnlockAfterLogOutGoesOnWithTheSession() {
        gestureUnlock("13800012007").finish();
        click(open(SettingActivity.class, new Intent()), R.id.btn_exit);
        driver.settle();
        assertEquals("1", PrefUtils.getString(app, "againlogin"));
        LoginFingerActivity unlock = open(LoginFingerActivity.class, new Intent());
        draw(unlock.findViewById(R.id.lock_9_view), 1, 2, 3, 5);
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        SettingActivity settings = open(SettingActivity.class, new Intent());
        driver.settle();
        assertTrue(AppDriver.control(settings.getWindow().getDecorView(), "13800012007") != null); // the 修改账号 row
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        State.User u = InfraApi.createUser(backend.state, "13800012002", "old12345");
        ResetpwdActivity reset = open(ResetpwdActivity.class, new Intent());
        ((EditText) reset.findViewById(R.id.et_phone)).setText("13800012002");
        ByWord.tap(reset, "获取验证码");
        driver.settle();
        String sms = backend.state.lastSms("13800012002", "forget");
        ((EditText) reset.findViewById(R.id.et_code)).setText(sms.equals("000000") ? "111111" : "000000");
        ((EditText) reset.findViewById(R.id.et_password)).setText("new12345");
        click(reset, R.id.btn_confirm);
        assertEquals("验证码错误", toast());
        ((EditText) reset.findViewById(R.id.et_code)).setText(sms);
        assertEquals(List.of(false), inQuery("forgetPassword", "password", () -> {
            click(reset, R.id.btn_confirm);
            driver.settle();
        }));
        assertEquals("new12345", u.password);
        assertTrue(reset.isFinishing());
    }

    @Test
    public void quickLoginByCodeThenTheForcedPasswordChange() throws Exception {
        State.User u = signIn("13800012003", "pass1234");
        u.info.put("u_is_change_pwd", "2"); // the server requires a new password
        u.info.put("u_change_pwd_mag", "您的密码已过期，请修改密码");
        PrefUtils.putString(app, "session", "");
        LoginPersonActivity quick = open(LoginPersonActivity.class, new Intent().putExtra("select", 2));
        ByWord.tap(quick, "获取验证码");
        driver.settle();
        ((EditText) quick.findViewById(R.id.et_code)).setText(backend.state.lastSms("13800012003", "login"));
        click(quick, R.id.login);
        driver.settle();
        assertTrue(backend.state.bySession(PrefUtils.getString(app, "session")) != null);
        Dialog prompt = AppDriver.dialogs().get(AppDriver.dialogs().size() - 1);
        assertEquals("您的密码已过期，请修改密码", ((TextView) prompt.findViewById(R.id.tv_content)).getText().toString());
        prompt.findViewById(R.id.btn_confirm).performClick();
        Intent change = shadowOf(quick).getNextStartedActivityForResult().intent;
        assertEquals(SetPwdActivity.class.getName(), change.getComponent().getClassName());
        assertEquals(1, change.getIntExtra("code", 0));
    }

    @Test
    public void quickScreenPasswordLogin() {
        signIn("13800012006", "pass1234");
        PrefUtils.putString(app, "session", "");
        LoginPersonActivity quick = open(LoginPersonActivity.class, new Intent());
        ((EditText) quick.findViewById(R.id.et_pwd)).setText("pass1234");
        assertEquals(List.of(false), inQuery("login", "password", () -> {
            click(quick, R.id.login);
            driver.settle();
        }));
        assertTrue(backend.state.bySession(PrefUtils.getString(app, "session")) != null);
    }

    @Test
    public void forgottenGestureIsClearedAfterTheLoginPassword() {
        LoginFingerActivity unlock = gestureUnlock("13800012004");
        click(unlock, R.id.tv_forgetpwd);
        Dialog ask = AppDriver.dialogs().get(AppDriver.dialogs().size() - 1);
        ((EditText) ask.findViewById(R.id.et_password)).setText("wrong123");
        ask.findViewById(R.id.btn_comfrim).performClick();
        driver.settle();
        assertEquals("登录密码错误", toast());
        ((EditText) ask.findViewById(R.id.et_password)).setText("pass1234");
        ask.findViewById(R.id.btn_comfrim).performClick();
        driver.settle();
        assertEquals("", PrefUtils.getString(app, "13800012004fingerprint_pwd"));
        assertEquals(ActFingerlineActivity.class.getName(),
                shadowOf(unlock).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void moreSignInWaysAreNamed() {
        LoginFingerActivity unlock = gestureUnlock("13800012006");
        click(unlock, R.id.tv_more);
        View rows = (View) AppDriver.dialogs().get(AppDriver.dialogs().size() - 1).findViewById(R.id.ll_passwordLogin).getParent();
        assertEquals("[密码登录, 验证码登录, 微信登录, 登录/注册, 取消]", AppDriver.texts(rows).toString()); // 手势登录 is not offered here
        rows.findViewById(R.id.ll_msgLogin).performClick();
        assertEquals(2, shadowOf(unlock).getNextStartedActivityForResult().intent.getIntExtra("select", 0));
    }

    @Test
    public void fingerprintUnlocks() {
        signIn("13800012005", "pass1234");
        PrefUtils.putString(app, "13800012005fingerprint", "true");
        PrefUtils.putInt(app, "13800012005errorlogin_count", 5);
        FingerprintManager fm = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager sensor = Shadow.extract(fm);
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        LoginFingerActivity unlock = open(LoginFingerActivity.class, new Intent());
        driver.run(1200); // the sensor starts listening after 1 s
        sensor.authenticationSucceeds();
        driver.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        assertEquals("2", PrefUtils.getString(app, "logintype"));
    }
}
