package com.quateza.listener;

import android.view.View;

/**
 * 图片列表项点击.
 */
public interface OnImageItemClickListener {

    void onItemClick(View view, int position);
}
