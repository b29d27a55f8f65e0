package com.lanlador.paysdk.framework.mposdriver.widget.btscandialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanlador.paysdk.framework.mposdriver.model.DeviceModel;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 蓝牙设备选择对话框: 搜到多台设备时列出设备名, 由用户选择
 */
public class BtDevScanDialog {
    private final Activity activity;
    private final DeviceModel deviceModel;

    public BtDevScanDialog(Activity activity, DeviceModel deviceModel) {
        this.activity = activity;
        this.deviceModel = deviceModel;
    }

    /** 显示设备列表并等待选择(在工作线程调用), 取消时返回 -1 */
    public int choose(final List<String> names) {
        final LinkedBlockingQueue<Integer> choice = new LinkedBlockingQueue<Integer>();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("请选择" + (deviceModel == null ? "" : deviceModel.getName()))
                        .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                choice.offer(which);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                choice.offer(-1);
                            }
                        })
                        .show();
            }
        });
        try {
            return choice.take();
        } catch (InterruptedException e) {
            return -1;
        }
    }
}
