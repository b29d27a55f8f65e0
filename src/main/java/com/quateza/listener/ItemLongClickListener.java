package com.quateza.listener;

/**
 * 列表项长按.
 */
public interface ItemLongClickListener {

    void onItemLongClick(int position);
}
