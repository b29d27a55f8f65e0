package com.quateza.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请.
 * 用法: PermissionHelper.with(activity/fragment).requestCode(..).permission(..).rationale(..).send();
 * 结果在 onRequestPermissionsResult 中交给 PermissionHelper.onRequestPermissionsResult(.., callback).
 */
public class PermissionHelper {

    public static Request with(Activity activity) {
        return new Request(activity, null);
    }

    public static Request with(Fragment fragment) {
        return new Request(null, fragment);
    }

    public static Request request(Activity activity) {
        return with(activity);
    }

    public static Request request(Fragment fragment) {
        return with(fragment);
    }

    /** 一次权限申请 */
    public static class Request implements PermissionRequest {
        private final Activity activity;
        private final Fragment fragment;
        private int requestCode;
        private String[] permissions = new String[0];
        private PermissionRationaleListener rationaleListener;

        Request(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions == null ? new String[0] : permissions;
            return this;
        }

        public Request permissions(String... permissions) {
            return permission(permissions);
        }

        public Request rationale(PermissionRationaleListener listener) {
            this.rationaleListener = listener;
            return this;
        }

        public Request rationaleListener(PermissionRationaleListener listener) {
            return rationale(listener);
        }

        public void send() {
            Activity host = host();
            if (host == null) return;
            List<String> denied = deniedOf(host, permissions);
            if (denied.isEmpty()) {
                // 已全部授权, 直接按授权结果回调
                int[] results = new int[permissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                Object target = fragment != null ? fragment : activity;
                if (target instanceof PermissionCallback) {
                    onRequestPermissionsResult(requestCode, permissions, results, (PermissionCallback) target);
                }
                return;
            }
            if (rationaleListener != null && shouldShowRationale(host, denied)) {
                rationaleListener.showRequestPermissionRationale(requestCode, this);
                return;
            }
            resume();
        }

        public void request() {
            send();
        }

        public void start() {
            send();
        }

        @Override
        public void resume() {
            if (fragment != null) {
                fragment.requestPermissions(permissions, requestCode);
            } else if (activity != null) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        }

        @Override
        public void cancel() {
            Activity host = host();
            if (host == null) return;
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = ContextCompat.checkSelfPermission(host, permissions[i]);
            }
            Object target = fragment != null ? fragment : activity;
            if (target instanceof PermissionCallback) {
                onRequestPermissionsResult(requestCode, permissions, results, (PermissionCallback) target);
            }
        }

        private Activity host() {
            return fragment != null ? fragment.getActivity() : activity;
        }
    }

    /** 分出已授权和被拒绝的权限, 全部授权回调 onPermissionsGranted, 否则回调 onPermissionsDenied */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallback callback) {
        if (callback == null || permissions == null || grantResults == null) return;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.onPermissionsGranted(requestCode, granted);
        } else {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }

    /** 被拒绝的权限中有 "不再询问" 的 */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        if (activity == null || deniedPermissions == null) return false;
        for (String p : deniedPermissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAlwaysDeniedPermission(Fragment fragment, List<String> deniedPermissions) {
        return hasAlwaysDeniedPermission(fragment.getActivity(), deniedPermissions);
    }

    public static boolean hasPermanentlyDenied(Activity activity, List<String> deniedPermissions) {
        return hasAlwaysDeniedPermission(activity, deniedPermissions);
    }

    public static boolean hasPermanentlyDenied(Fragment fragment, List<String> deniedPermissions) {
        return hasAlwaysDeniedPermission(fragment, deniedPermissions);
    }

    public static boolean isPermanentlyDenied(Activity activity, List<String> deniedPermissions) {
        return hasAlwaysDeniedPermission(activity, deniedPermissions);
    }

    public static boolean isPermanentlyDenied(Fragment fragment, List<String> deniedPermissions) {
        return hasAlwaysDeniedPermission(fragment, deniedPermissions);
    }

    /** 说明权限用途的对话框: 确定继续申请, 取消按拒绝处理 */
    public static PermissionDialog rationaleDialog(Context context, final PermissionRequest request) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("友好提醒")
                .setMessage("您已拒绝过我们申请的权限，没有这些权限功能将无法正常使用，请允许授权！")
                .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        request.resume();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        request.cancel();
                    }
                })
                .create();
        return new PermissionDialog(dialog);
    }

    public static PermissionDialog rationale(Context context, PermissionRequest request) {
        return rationaleDialog(context, request);
    }

    /** 去系统设置页手动授权的对话框, 从设置页返回时回到 onActivityResult(requestCode) */
    public static PermissionDialog settingDialog(final Activity activity, final int requestCode) {
        return settingDialog(activity, null, requestCode);
    }

    public static PermissionDialog settingDialog(final Fragment fragment, final int requestCode) {
        return settingDialog(fragment.getActivity(), fragment, requestCode);
    }

    public static PermissionDialog defaultSettingDialog(Activity activity, int requestCode) {
        return settingDialog(activity, requestCode);
    }

    public static PermissionDialog defaultSettingDialog(Fragment fragment, int requestCode) {
        return settingDialog(fragment, requestCode);
    }

    private static PermissionDialog settingDialog(final Activity activity, final Fragment fragment, final int requestCode) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("权限申请失败")
                .setMessage("我们需要的一些权限被您拒绝，请您到设置页面手动授权，否则功能无法正常使用！")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, requestCode);
                        } else {
                            activity.startActivityForResult(intent, requestCode);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        return new PermissionDialog(dialog);
    }

    /** 权限对话框 */
    public static class PermissionDialog {
        private final AlertDialog dialog;

        PermissionDialog(AlertDialog dialog) {
            this.dialog = dialog;
        }

        public void show() {
            dialog.show();
        }

        public void start() {
            show();
        }
    }

    private static List<String> deniedOf(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }

    private static boolean shouldShowRationale(Activity activity, List<String> permissions) {
        for (String p : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) return true;
        }
        return false;
    }
}
