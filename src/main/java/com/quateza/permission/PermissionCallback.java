package com.quateza.permission;

import java.util.List;

/**
 * 权限申请结果回调.
 */
public interface PermissionCallback {

    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
