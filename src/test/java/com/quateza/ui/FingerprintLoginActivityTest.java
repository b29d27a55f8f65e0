package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import com.quateza.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginActivityTest extends Ui1ScreenTest {

    /** an enrolled finger unlocks the app and spares the next password sign-in */
    @Test
    public void enrolledFingerUnlocks() {
        FingerprintManager fm = (FingerprintManager) RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE);
        ShadowFingerprintManager finger = Shadow.extract(fm);
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        FingerprintLoginActivity a = launch(FingerprintLoginActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // authentication starts after 1 s
        finger.authenticationSucceeds();
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("2", PrefUtils.getString(RuntimeEnvironment.getApplication(), "againlogin"));
    }
}
