package com.quateza.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.quateza.start.AppDriver;

/** Finds a control as a user does, by the word it shows (AppDriver.control), and fails when nothing shows it. */
public final class ByWord {
    private ByWord() {
    }

    public static View find(View root, String word) {
        View v = AppDriver.control(root, word);
        assertNotNull("nothing shows " + word, v);
        return v;
    }

    public static void tap(View root, String word) {
        find(root, word).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity a, String word) {
        tap(a.getWindow().getDecorView(), word);
    }
}
