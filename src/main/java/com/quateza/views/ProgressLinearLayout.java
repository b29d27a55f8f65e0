package com.quateza.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带加载状态的LinearLayout（布局中的ll_progress）。
 * showProgress/hideProgress：内容之上显示/隐藏加载圈（内容保留）；
 * showLoading/showContent/showError：在加载中、内容、错误三种状态间切换。
 */
public class ProgressLinearLayout extends LinearLayout {

    private static final String STATE_CONTENT = "type_content";
    private static final String STATE_LOADING = "type_loading";
    private static final String STATE_ERROR = "type_error";

    private String state = STATE_CONTENT;
    private LinearLayout stateView;
    private ProgressBar progressBar;
    private ImageView errorImage;
    private TextView titleText;
    private TextView messageText;
    private final List<View> hiddenChildren = new ArrayList<>();
    private boolean progressShowing;

    public ProgressLinearLayout(Context context) {
        super(context);
    }

    public ProgressLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void ensureStateView() {
        if (stateView != null) {
            return;
        }
        stateView = new LinearLayout(getContext());
        stateView.setOrientation(VERTICAL);
        stateView.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(getContext());
        errorImage = new ImageView(getContext());
        titleText = new TextView(getContext());
        titleText.setGravity(Gravity.CENTER);
        messageText = new TextView(getContext());
        messageText.setGravity(Gravity.CENTER);
        stateView.addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        stateView.addView(errorImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        stateView.addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        stateView.addView(messageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        stateView.setVisibility(GONE);
        stateView.setClickable(true);
        addView(stateView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 显示加载圈，内容不隐藏 */
    public void showProgress() {
        ensureStateView();
        progressShowing = true;
        progressBar.setVisibility(VISIBLE);
        errorImage.setVisibility(GONE);
        titleText.setVisibility(GONE);
        messageText.setVisibility(GONE);
        stateView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        stateView.setVisibility(VISIBLE);
    }

    /** 隐藏加载圈 */
    public void hideProgress() {
        progressShowing = false;
        if (stateView != null && STATE_CONTENT.equals(state)) {
            stateView.setVisibility(GONE);
        }
    }

    /** 隐藏内容，只显示加载中 */
    public void showLoading() {
        switchState(STATE_LOADING, null, null, null);
    }

    public void hideLoading() {
        showContent();
    }

    public void showContent() {
        switchState(STATE_CONTENT, null, null, null);
    }

    public void showError(Drawable icon, String title, String message) {
        switchState(STATE_ERROR, icon, title, message);
    }

    private void switchState(String newState, Drawable icon, String title, String message) {
        ensureStateView();
        state = newState;
        if (STATE_CONTENT.equals(newState)) {
            for (View child : hiddenChildren) {
                child.setVisibility(VISIBLE);
            }
            hiddenChildren.clear();
            if (progressShowing) {
                showProgress();
            } else {
                stateView.setVisibility(GONE);
            }
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != stateView && child.getVisibility() == VISIBLE) {
                child.setVisibility(GONE);
                hiddenChildren.add(child);
            }
        }
        boolean loading = STATE_LOADING.equals(newState);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        errorImage.setVisibility(!loading && icon != null ? VISIBLE : GONE);
        if (icon != null) {
            errorImage.setImageDrawable(icon);
        }
        titleText.setVisibility(!loading && !TextUtils.isEmpty(title) ? VISIBLE : GONE);
        titleText.setText(title);
        messageText.setVisibility(!loading && !TextUtils.isEmpty(message) ? VISIBLE : GONE);
        messageText.setText(message);
        stateView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        stateView.setVisibility(VISIBLE);
    }
}
