package com.quateza.permission;

/**
 * 等待中的权限申请: 继续申请或者取消.
 */
public interface PermissionRequest {

    /** 继续申请 */
    void resume();

    /** 取消申请, 按拒绝回调 */
    void cancel();
}
