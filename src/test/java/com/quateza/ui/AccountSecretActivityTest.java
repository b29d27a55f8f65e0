package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.quateza.jiujiu.R;
import com.quateza.start.AppDriver;
import com.quateza.utils.PrefUtils;
import com.quateza.utils.fingerline.ActFingerlineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountSecretActivityTest extends Ui1ScreenTest {

    /** turning the gesture lock on asks the login password first, then opens the pattern screen */
    @Test
    public void gestureLockNeedsLoginPassword() {
        AccountSecretActivity a = launch(AccountSecretActivity.class, new Intent().putExtra("title", "账户安全"));
        Switch lock = (Switch) ByWord.find(a.getWindow().getDecorView(), "手势密码");
        lock.setPressed(true);
        lock.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pwd = dialog.findViewById(R.id.et_password);
        assertEquals("[(请输入密码), 确定, 取消]", AppDriver.texts((View) pwd.getParent()).toString());

        pwd.setText("wrong-pwd");
        dialog.findViewById(R.id.btn_comfrim).performClick();
        awaitToast("登录密码错误");

        pwd.setText(PASSWORD);
        dialog.findViewById(R.id.btn_comfrim).performClick();
        Intent next = awaitStarted(a);
        assertEquals(ActFingerlineActivity.class.getName(), next.getComponent().getClassName());
    }

    /** logging out forgets the session on the phone and returns to the main screen */
    @Test
    public void logOutEndsTheSession() throws Exception {
        AccountSecretActivity a = launch(AccountSecretActivity.class, new Intent().putExtra("title", "账户安全"));
        click(a, R.id.btn_exit);

        Intent main = awaitStarted(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("", PrefUtils.getString(RuntimeEnvironment.getApplication(), "session"));
    }

    /** fingerprint sign-in is turned on by a recognised finger */
    @Test
    public void fingerprintSignInIsTurnedOn() {
        android.hardware.fingerprint.FingerprintManager fm = (android.hardware.fingerprint.FingerprintManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.FINGERPRINT_SERVICE);
        org.robolectric.shadows.ShadowFingerprintManager finger = org.robolectric.shadow.api.Shadow.extract(fm);
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        AccountSecretActivity a = launch(AccountSecretActivity.class, new Intent().putExtra("title", "账户安全"));
        Switch sw = (Switch) ByWord.find(a.getWindow().getDecorView(), "指纹登录");
        sw.setPressed(true);
        sw.performClick();
        sw.setPressed(false);   // the finger leaves the switch
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // the reading starts after 1 s
        assertEquals("[请将手指放在指纹感应区, 取消]", AppDriver.texts((View) ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).getParent()).toString());
        finger.authenticationSucceeds();
        idle();

        assertEquals(true, sw.isChecked());
        assertEquals("true", PrefUtils.getValue(RuntimeEnvironment.getApplication(), PHONE + "fingerprint"));
    }

    /** a forgotten gesture is cleared after the login password and drawn anew */
    @Test
    public void forgottenGestureIsDrawnAnew() {
        PrefUtils.putValue(RuntimeEnvironment.getApplication(), PHONE + "fingerprint_pwd", "0,1,2,5,8");
        AccountSecretActivity a = launch(AccountSecretActivity.class, new Intent().putExtra("title", "账户安全"));
        ByWord.tap(a, "忘记手势密码");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(PASSWORD);
        dialog.findViewById(R.id.btn_comfrim).performClick();

        Intent next = awaitStarted(a);
        assertEquals(ActFingerlineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", PrefUtils.getValue(RuntimeEnvironment.getApplication(), PHONE + "fingerprint_pwd"));
    }
}
