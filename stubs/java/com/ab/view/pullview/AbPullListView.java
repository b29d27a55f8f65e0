package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.listener.AbOnListViewListener;

/**
 * Stand-in for AndBase's AbPullListView (andbase.jar is not served by any registry), written from
 * the app's calls: a ListView with its own refresh header (so item positions start at 1) and a
 * load-more footer. Pulling down at the top and releasing past a threshold calls onRefresh();
 * scrolling to the footer (or tapping it) calls onLoadMore(). stopRefresh()/stopLoadMore() end
 * the running refresh/load so the next one can start.
 */
public class AbPullListView extends ListView implements AbsListView.OnScrollListener {

    private static final int PULL_THRESHOLD_DP = 60;

    private final TextView headerView;
    private final TextView footerView;
    private AbOnListViewListener listViewListener;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private float downY = -1;

    public AbPullListView(Context context) {
        this(context, null);
    }

    public AbPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setPadding(0, pad, 0, pad);
        headerView.setText("下拉刷新");
        headerView.setVisibility(GONE);
        addHeaderView(headerView, null, false);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, pad, 0, pad);
        footerView.setText("加载更多");
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setAbOnListViewListener(AbOnListViewListener listener) {
        this.listViewListener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setVisibility(GONE);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerView.setText("加载更多");
    }

    private void startRefresh() {
        if (refreshing || listViewListener == null) {
            headerView.setVisibility(refreshing ? VISIBLE : GONE);
            return;
        }
        refreshing = true;
        headerView.setText("正在刷新...");
        headerView.setVisibility(VISIBLE);
        listViewListener.onRefresh();
    }

    private void startLoadMore() {
        if (loadingMore || refreshing || listViewListener == null) {
            return;
        }
        loadingMore = true;
        footerView.setText("正在加载...");
        listViewListener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !refreshing) {
                    boolean past = ev.getY() - downY > PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
                    headerView.setText(past ? "松开刷新" : "下拉刷新");
                    headerView.setVisibility(ev.getY() > downY ? VISIBLE : GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downY >= 0 && ev.getAction() == MotionEvent.ACTION_UP
                        && ev.getY() - downY > PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density) {
                    startRefresh();
                } else if (!refreshing) {
                    headerView.setVisibility(GONE);
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
                && getLastVisiblePosition() == getAdapter().getCount() - 1
                && getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
