package com.quateza.baseadapter.listener;

import com.quateza.baseadapter.ViewHolder;

/**
 * 列表项点击回调
 */
public interface ItemClickListener<T> {

    void onItemClick(ViewHolder holder, T data, int position);
}
