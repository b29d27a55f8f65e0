package com.lanlador.paysdk.framework.mposdriver.devapi.bluetooth;

import android.content.Context;

import com.lanlador.paysdk.framework.mposdriver.devapi.DevApi;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceModel;
import com.lanlador.paysdk.framework.mposdriver.widget.btscandialog.BtDevScanDialog;

import java.util.List;

/**
 * 蓝牙设备驱动: 搜到多台设备时由扫描对话框选择
 */
public abstract class BtDevApi extends DevApi {
    protected BtDevScanDialog scanDialog;

    protected BtDevApi(Context context, DeviceModel deviceModel) {
        super(context, deviceModel);
    }

    public void setBtDevScanViewHolder(BtDevScanDialog dialog) {
        this.scanDialog = dialog;
    }

    /** 从搜到的设备名中选一台: 只有一台或没有对话框时取第一台 */
    protected int chooseDevice(List<String> names) {
        if (names.isEmpty()) return -1;
        if (names.size() == 1 || scanDialog == null) return 0;
        return scanDialog.choose(names);
    }
}
