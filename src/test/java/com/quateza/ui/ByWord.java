package com.quateza.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

/** Finds a control as a user does: by the word it shows (visible views only). */
public final class ByWord {
    private ByWord() {
    }

    /** The shown view whose text contains the word, or its nearest tappable parent. */
    public static View find(View root, String word) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("nothing shows " + word, found.isEmpty());
        View v = found.get(0);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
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
