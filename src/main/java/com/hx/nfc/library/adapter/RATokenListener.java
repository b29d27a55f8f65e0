package com.hx.nfc.library.adapter;

/**
 * native 层的回调：读卡数据 (TLV)、错误、取消
 */
interface RATokenListener {
    void onReturnCardInfo(byte[] buffer, int length);

    void onError(int errorCode);

    void onCancelCard();
}
