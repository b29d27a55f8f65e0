package com.quateza.qrcode.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 未识别到二维码时的提示框，点"重试"回调onRetry
 */
public class ResultDialog {

    public interface ResultCallback {
        void onRetry();
    }

    private AlertDialog dialog;

    public void show(Activity activity, final ResultCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(activity)
                .setMessage("未识别到二维码，请重试")
                .setCancelable(false)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (callback != null) {
                            callback.onRetry();
                        }
                    }
                })
                .create();
        dialog.show();
    }
}
