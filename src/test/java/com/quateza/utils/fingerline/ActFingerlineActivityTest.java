package com.quateza.utils.fingerline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quateza.jiujiu.R;
import com.quateza.ui.Ui1ScreenTest;
import com.quateza.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActFingerlineActivityTest extends Ui1ScreenTest {

    /** draws through the 9-dot nodes (1-9, left to right, top to bottom) with one finger */
    private static void draw(View lock, int... nodes) {
        float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < nodes.length; i++) {
            float x = cell * ((nodes[i] - 1) % 3) + cell / 2;
            float y = cell * ((nodes[i] - 1) / 3) + cell / 2;
            MotionEvent e = MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            lock.dispatchTouchEvent(e);
            if (i == nodes.length - 1) {
                MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0);
                lock.dispatchTouchEvent(up);
            }
        }
        idle();
    }

    /** a new gesture password needs 4 dots; drawn twice alike (1 to 3 passes 2) it is stored as 1236, and can then be changed */
    @Test
    public void newGesturePasswordIsDrawnTwiceAndStored() {
        ActFingerlineActivity a = launch(ActFingerlineActivity.class, null);
        View lock = view(a, R.id.lock_9_view);

        draw(lock, 1, 2, 5);
        assertEquals("至少链接4个点,请重新绘制", text(a, R.id.hint_desc_tv));
        assertFalse(a.isFinishing());

        draw(lock, 1, 3, 6);
        assertEquals("请再次绘制解锁图案", text(a, R.id.hint_desc_tv));
        draw(lock, 1, 3, 6);

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("1236", PrefUtils.getString(RuntimeEnvironment.getApplication(), PHONE + "fingerprint_pwd"));

        // changing it: the old pattern is checked first, then the new one is drawn twice
        ActFingerlineActivity change = launch(ActFingerlineActivity.class, null);
        draw(view(change, R.id.lock_9_view), 1, 3, 6);
        assertEquals("密码输入正确,设置新的手势密码", text(change, R.id.hint_tv));
        draw(view(change, R.id.lock_9_view), 7, 8, 9, 6);
        draw(view(change, R.id.lock_9_view), 7, 8, 9, 6);
        assertEquals("7896", PrefUtils.getString(RuntimeEnvironment.getApplication(), PHONE + "fingerprint_pwd"));
    }

    /** five tries to give the old gesture password: after four wrong ones the fifth, right one is taken */
    @Test
    public void fifthTryAtTheOldPasswordIsChecked() {
        PrefUtils.putString(RuntimeEnvironment.getApplication(), PHONE + "fingerprint_pwd", "1236");
        PrefUtils.putInt(RuntimeEnvironment.getApplication(), "error_count", 5);
        ActFingerlineActivity a = launch(ActFingerlineActivity.class, null);
        for (int i = 0; i < 4; i++) draw(view(a, R.id.lock_9_view), 7, 8, 9, 6);
        draw(view(a, R.id.lock_9_view), 1, 3, 6);
        assertEquals("密码输入正确,设置新的手势密码", text(a, R.id.hint_tv));
    }
}
