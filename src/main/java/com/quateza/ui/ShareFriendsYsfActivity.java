package com.quateza.ui;

/**
 * 推荐好友（云闪付）：与推荐好友页相同的分享页
 * extra: title
 */
public class ShareFriendsYsfActivity extends ShareFriendsActivity {
}
