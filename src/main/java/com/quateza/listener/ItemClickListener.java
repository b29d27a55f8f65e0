package com.quateza.listener;

/**
 * 列表项点击.
 */
public interface ItemClickListener {

    void onItemClick(int position);
}
