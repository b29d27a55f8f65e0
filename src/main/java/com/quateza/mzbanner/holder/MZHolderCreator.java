package com.quateza.mzbanner.holder;

/**
 * 为每个轮播页创建一个MZViewHolder
 */
public interface MZHolderCreator<VH extends MZViewHolder> {

    VH createViewHolder();
}
