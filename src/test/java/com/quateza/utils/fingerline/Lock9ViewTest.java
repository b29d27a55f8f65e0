package com.quateza.utils.fingerline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Lock9ViewTest {

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** 1 -> 3 passes node 2, which joins the pattern; then 6; finger up hands over 1,2,3,6 */
    @Test
    public void passingOverTheMiddleNodeJoinsItAndReleaseHandsOverThePattern() {
        Lock9View view = new Lock9View(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        final List<int[]> started = new ArrayList<>();
        final List<int[]> completed = new ArrayList<>();
        view.setGestureCallback(new Lock9View.GestureCallback() {
            @Override
            public void onGestureStart(int[] indexes) {
                started.add(indexes);
            }

            @Override
            public boolean onGestureComplete(int[] indexes) {
                completed.add(indexes);
                return indexes.length < 4;
            }
        });

        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_MOVE, 100, 20);   // between the nodes' hit areas: nothing
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);   // same node again: nothing
        touch(view, MotionEvent.ACTION_MOVE, 250, 150);
        touch(view, MotionEvent.ACTION_UP, 250, 150);

        assertEquals(3, started.size());
        assertArrayEquals(new int[]{1}, started.get(0));
        assertArrayEquals(new int[]{1, 2, 3}, started.get(1));
        assertEquals(1, completed.size());
        assertArrayEquals(new int[]{1, 2, 3, 6}, completed.get(0));
    }
}
