/*
 * Base activity that asks at runtime for camera and external storage read and write permissions as
 * soon as it is created. It asks only for those not yet granted. When the user answers, it asks
 * once more with the same request code 99 if no permission was granted and the system still allows
 * a rationale for one of them.
 */
package com.quateza.fp;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request code 99 matches the one reused in onRequestPermissionsResult.
        requestRequiredPermissions(99);
    }

    /**
     * 动态获取相机和存储权限
     */

    public void requestRequiredPermissions(int RequestCode) {
        try {
            // Below API 23 permissions are granted at install time, so nothing is requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ArrayList<String> permissions = new ArrayList<>();
                if (this.checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(android.Manifest.permission.CAMERA);
                }
                if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                // When all three are already granted, no dialog is shown.
                if (permissions.size() >= 1) {
                    String[] permissionArray = new String[permissions.size()];
                    for (int i = 0; i < permissionArray.length; i++) {
                        permissionArray[i] = permissions.get(i);
                    }
                    this.requestPermissions(permissionArray, RequestCode);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, and the permissions stay unrequested.
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // asks again only when none of the permissions was granted and one may still be asked
        boolean flag = false;
        boolean canAsk = false;
        // An empty result, as from a cancelled request, leaves canAsk false and triggers no
        // further request.
        for (int i = 0; i < permissions.length; i++) {
            // Example: camera granted and both storage permissions denied sets flag to true, so no
            // second request follows.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                flag = true;
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                canAsk = true;
            }
        }
        if (!flag && canAsk) {
            // Re-requests with code 99 whatever requestCode came in.
            requestRequiredPermissions(99);
        }
    }
}
