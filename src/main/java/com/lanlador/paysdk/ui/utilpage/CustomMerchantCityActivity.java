package com.lanlador.paysdk.ui.utilpage;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.adapter.MerchantAreaAdapter;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.EnumClass.TYPE_OPEMODE;
import com.lanlador.paysdk.framework.beans.MerchantArea;
import com.lanlador.paysdk.framework.beans.MerchantProvinceSet;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.ui.ExActivity;
import com.lanlador.paysdk.widget.dialog.ProgressTask;
import com.lanlador.paysdk.widget.view.PinnedHeaderListView;

/**
 * 选择城市: 按拼音分组列出有商户的城市, 可按名称过滤, 选中返回(结果码273, extra "city")
 */
public class CustomMerchantCityActivity extends ExActivity {
    private String industryCode;
    private TYPE_OPEMODE opeMode;
    private MerchantAreaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_merchant_city_paysdk);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            industryCode = b.getString("_industry");
            opeMode = (TYPE_OPEMODE) b.getSerializable("FLAG_OPEMODE");
        }
        ((TextView) findViewById(R.id.tv_title)).setText("选择城市");
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new MerchantAreaAdapter(this);
        final PinnedHeaderListView list = (PinnedHeaderListView) findViewById(R.id.lv_city);
        list.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.merchant_custom_city_item_paysdk, list, false));
        list.setAdapter(adapter);
        list.setOnScrollListener(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MerchantArea area = adapter.getArea(position);
                if (area == null) return;
                Intent intent = new Intent();
                intent.putExtra("city", area);
                setResult(273, intent);
                finish();
            }
        });
        ((EditText) findViewById(R.id.ed_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        new AreaTask(this).executeFast();
    }

    private class AreaTask extends ProgressTask<Void, Void, MerchantProvinceSet> {
        AreaTask(Activity activity) {
            super(activity);
        }

        @Override
        protected MerchantProvinceSet doInBackground(Void... params) {
            AppEnvService env = AppEnvService.getInstance();
            Location l = env.locationService.getLocation();
            return env.api.getAreaMercInfo(industryCode, l == null ? null : String.valueOf(l.getLongitude()),
                    l == null ? null : String.valueOf(l.getLatitude()), opeMode == null ? null : opeMode.code,
                    env.currentUser == null ? null : env.currentUser.getTermId(), null,
                    env.busiInfo == null ? null : env.busiInfo.getAmount());
        }

        @Override
        public void doStuffWithResult(MerchantProvinceSet result) {
            if (result.isSuccess()) {
                adapter.setList(result.getAreas());
            } else {
                UiEnvService.getInstance().showToast(CustomMerchantCityActivity.this, result.getMsg());
            }
        }
    }
}
