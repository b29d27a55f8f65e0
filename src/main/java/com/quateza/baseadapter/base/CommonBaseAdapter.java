package com.quateza.baseadapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quateza.baseadapter.ViewHolder;
import com.quateza.baseadapter.listener.ItemClickListener;
import com.quateza.baseadapter.listener.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView通用适配器：头部View、数据项、底部加载状态（加载中/没有更多）。
 * 开启加载更多时，底部"加载中"显示出来即回调LoadMoreListener.onLoadMore(false)。
 * 加载失败的布局(setFailedLayout)只记下，没有调用方让它显示。
 */
public abstract class CommonBaseAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    private static final int TYPE_COMMON_VIEW = 100001;
    private static final int TYPE_FOOTER_VIEW = 100002;
    private static final int TYPE_HEADER_VIEW = 200000;

    private static final int FOOTER_NONE = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_END = 3;

    protected Context mContext;
    protected List<T> mDatas;
    private final boolean mOpenLoadMore;
    private final List<View> mHeaderViews = new ArrayList<>();
    private int mLoadingLayoutId;
    private int mFailedLayoutId;
    private int mEndLayoutId;
    private int mFooterState;
    private boolean mIsLoading;
    private FrameLayout mFooterLayout;
    private LoadMoreListener mLoadMoreListener;
    private ItemClickListener<T> mItemClickListener;

    public CommonBaseAdapter(Context context, List<T> datas, boolean isOpenLoadMore) {
        mContext = context;
        mDatas = datas == null ? new ArrayList<T>() : datas;
        mOpenLoadMore = isOpenLoadMore;
        mFooterState = isOpenLoadMore ? FOOTER_LOADING : FOOTER_NONE;
    }

    protected abstract void bindItem(ViewHolder holder, T data, int position);

    protected abstract int getItemLayoutId();

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mDatas.size() + (hasFooter() ? 1 : 0);
    }

    private boolean hasFooter() {
        return mFooterState != FOOTER_NONE && footerLayoutId() != 0;
    }

    private int footerLayoutId() {
        switch (mFooterState) {
            case FOOTER_LOADING:
                return mLoadingLayoutId;
            case FOOTER_END:
                return mEndLayoutId;
            default:
                return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaderViews.size()) {
            return TYPE_HEADER_VIEW + position;
        }
        if (position >= mHeaderViews.size() + mDatas.size()) {
            return TYPE_FOOTER_VIEW;
        }
        return TYPE_COMMON_VIEW;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER_VIEW) {
            return ViewHolder.create(mHeaderViews.get(viewType - TYPE_HEADER_VIEW));
        }
        if (viewType == TYPE_FOOTER_VIEW) {
            if (mFooterLayout == null) {
                mFooterLayout = new FrameLayout(mContext);
                mFooterLayout.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (mFooterLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) mFooterLayout.getParent()).removeView(mFooterLayout);
            }
            return ViewHolder.create(mFooterLayout);
        }
        return ViewHolder.create(mContext, getItemLayoutId(), parent);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type >= TYPE_HEADER_VIEW) {
            return;
        }
        if (type == TYPE_FOOTER_VIEW) {
            bindFooter();
            return;
        }
        final int dataPosition = position - mHeaderViews.size();
        final T data = mDatas.get(dataPosition);
        bindItem(holder, data, dataPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(holder, data, dataPosition);
                }
            }
        });
    }

    private void bindFooter() {
        mFooterLayout.removeAllViews();
        int layoutId = footerLayoutId();
        if (layoutId == 0) {
            return;
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId, mFooterLayout, false);
        mFooterLayout.addView(view);
        if (mFooterState == FOOTER_LOADING && mOpenLoadMore && !mDatas.isEmpty()) {
            loadMore(false);
        }
    }

    private void loadMore(boolean isReload) {
        if (mIsLoading || mLoadMoreListener == null) {
            return;
        }
        mIsLoading = true;
        mLoadMoreListener.onLoadMore(isReload);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        notifyDataSetChanged();
    }

    public void setLoadingLayout(int layoutId) {
        mLoadingLayoutId = layoutId;
    }

    public void setFailedLayout(int layoutId) {
        mFailedLayoutId = layoutId;
    }

    public void setEndLayout(int layoutId) {
        mEndLayoutId = layoutId;
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    /** 替换全部数据 */
    public void setData(List<T> datas) {
        mIsLoading = false;
        mDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    /** 追加一页数据 */
    public void addData(List<T> datas) {
        mIsLoading = false;
        if (datas != null && !datas.isEmpty()) {
            if (mDatas == datas) {
                notifyDataSetChanged();
                return;
            }
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /** 底部显示"加载中"，滑到底部时触发加载更多 */
    public void showLoading() {
        mIsLoading = false;
        setFooterState(FOOTER_LOADING);
    }

    /** 底部显示"没有更多" */
    public void showNoMore() {
        mIsLoading = false;
        setFooterState(FOOTER_END);
    }

    private void setFooterState(int state) {
        mFooterState = state;
        notifyDataSetChanged();
    }
}
