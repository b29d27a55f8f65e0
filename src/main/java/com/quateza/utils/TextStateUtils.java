package com.quateza.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

/**
 * 文字的显示/隐藏 (淡入淡出).
 */
public class TextStateUtils {

    public enum DisplayState {
        STATE_SHOW,
        STATE_HIDDEN
    }

    public static void setTextState(final TextView textView, DisplayState state, int millis) {
        if (textView == null) return;
        boolean show = state == DisplayState.STATE_SHOW;
        if (show == (textView.getVisibility() == View.VISIBLE)) return;
        AlphaAnimation anim = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
        anim.setDuration(millis);
        textView.setVisibility(show ? View.VISIBLE : View.GONE);
        textView.startAnimation(anim);
    }
}
