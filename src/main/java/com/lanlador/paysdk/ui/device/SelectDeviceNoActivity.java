package com.lanlador.paysdk.ui.device;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.adapter.DeviceListAdapter;
import com.lanlador.paysdk.core.ErrorHandler;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.beans.PosDevice;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.ui.ExActivity;

import java.util.List;

/**
 * 已绑定设备列表: 第一台为当前启用的设备, 可切换、删除, 可添加(选择型号后绑定)
 */
public class SelectDeviceNoActivity extends ExActivity implements View.OnClickListener {
    private DeviceListAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_device_no_paysdk);
        ((TextView) findViewById(R.id.tv_title)).setText("我的设备");
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        adapter = new DeviceListAdapter(this, new DeviceListAdapter.OnDeviceActionListener() {
            @Override
            public void onDelete(PosDevice device) {
                List<PosDevice> devices = devices();
                for (int i = devices.size() - 1; i >= 0; i--) {
                    if (devices.get(i).getPosId().equals(device.getPosId())) devices.remove(i);
                }
                save(devices);
            }

            @Override
            public void onChange(PosDevice device) {
                List<PosDevice> devices = devices();
                for (int i = devices.size() - 1; i >= 0; i--) {
                    if (devices.get(i).getPosId().equals(device.getPosId())) devices.remove(i);
                }
                devices.add(0, device);
                save(devices);
            }
        });
        ((ListView) findViewById(R.id.lv_device)).setAdapter(adapter);
    }

    private String memberId() {
        return String.valueOf(AppEnvService.getInstance().currentUser.getMemberId());
    }

    private List<PosDevice> devices() {
        return AppEnvService.getInstance().localStore.getPosDevices(memberId());
    }

    /** 保存列表, 首台设备为当前设备 */
    private void save(List<PosDevice> devices) {
        AppEnvService env = AppEnvService.getInstance();
        env.localStore.savePosDevices(memberId(), devices);
        PosDevice active = devices.isEmpty() ? null : devices.get(0);
        env.currentUser.setPosDevice(active);
        if (active != null) {
            env.localStore.setDeviceType(memberId(), active.getDevType());
            env.deviceModel = env.driverManager.createDevice(active.getDevType());
        }
        refresh();
    }

    private void refresh() {
        List<PosDevice> devices = devices();
        adapter.setList(devices);
        emptyView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppEnvService.getInstance() == null || AppEnvService.getInstance().currentUser == null) {
            finish();
            return;
        }
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            ErrorHandler.notifyCancel();
            finish();
        } else if (v.getId() == R.id.btnSubmit) {
            UiEnvService.getInstance().startPage(8, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ErrorHandler.notifyCancel();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
