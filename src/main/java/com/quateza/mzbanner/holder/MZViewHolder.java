package com.quateza.mzbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * 轮播页的视图持有者：createView创建页面布局，onBind把第position项数据绑定到页面
 */
public interface MZViewHolder<T> {

    View createView(Context context);

    void onBind(Context context, int position, T data);
}
