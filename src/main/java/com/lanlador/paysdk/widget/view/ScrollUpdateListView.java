package com.lanlador.paysdk.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新列表: 在顶部下拉超过一定距离松手时通知刷新
 */
public class ScrollUpdateListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh(android.view.View view);
    }

    private static final int PULL_DISTANCE = 120;
    private OnRefreshListener refreshListener;
    private float downY = -1;
    private boolean refreshing;

    public ScrollUpdateListView(Context context) {
        super(context);
    }

    public ScrollUpdateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /** 刷新完成 */
    public void stopRefresh() {
        refreshing = false;
    }

    /** 开始刷新(下拉松手或代码调用) */
    public void refresh() {
        if (refreshing || refreshListener == null) return;
        refreshing = true;
        refreshListener.onRefresh(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE) refresh();
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
