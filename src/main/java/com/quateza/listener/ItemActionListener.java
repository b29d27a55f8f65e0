package com.quateza.listener;

/**
 * 列表行内的操作回调: shareType 为点击的操作 (分享目标), position 为行号.
 */
public interface ItemActionListener {

    void onItemAction(int shareType, int position);
}
