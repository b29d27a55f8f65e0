package com.quateza.permission;

/**
 * 用户拒绝过权限后再次申请时, 先向用户说明原因.
 */
public interface PermissionRationaleListener {

    void showRequestPermissionRationale(int requestCode, PermissionRequest request);
}
