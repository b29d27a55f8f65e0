package com.quateza.listener;

import com.quateza.bean.IntelligentCard;

/**
 * 卡片信息点击.
 */
public interface InfoClickListener {

    void onInfoClick(IntelligentCard card);
}
