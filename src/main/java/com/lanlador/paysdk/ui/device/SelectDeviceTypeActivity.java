package com.lanlador.paysdk.ui.device;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.adapter.SelectDeviceTypeAdapter;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceModel;
import com.lanlador.paysdk.framework.ui.ExActivity;
import com.lanlador.paysdk.widget.view.GroupArrowExpandableListView.ChildItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择设备型号: 选中后作为当前型号, 进入设备识别(页面4)
 */
public class SelectDeviceTypeActivity extends ExActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_device_type_paysdk);
        ((TextView) findViewById(R.id.tv_title)).setText("选择设备类型");
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final List<DeviceModel> models = AppEnvService.getInstance().driverManager == null ? new ArrayList<DeviceModel>()
                : AppEnvService.getInstance().driverManager.getDeviceModels();
        List<ChildItem> items = new ArrayList<ChildItem>();
        for (DeviceModel m : models) {
            items.add(new ChildItem(m.getName(), m.getIcon() == null ? null : m.getIcon().getDrawable(this), m));
        }
        SelectDeviceTypeAdapter adapter = new SelectDeviceTypeAdapter(this);
        adapter.setList(items);
        ListView listView = (ListView) findViewById(R.id.lv_device_type);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppEnvService.getInstance().deviceModel = models.get(position);
                UiEnvService.getInstance().startPage(4, null);
                finish();
            }
        });
    }
}
