package com.quateza.baseadapter.listener;

/**
 * 加载更多回调；isReload为true表示点击了"加载失败"后重试
 */
public interface LoadMoreListener {

    void onLoadMore(boolean isReload);
}
