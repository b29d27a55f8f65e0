package com.lanlador.paysdk.ui.utilpage;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.adapter.MerchantIndustryAdapter;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.EnumClass.TYPE_OPEMODE;
import com.lanlador.paysdk.framework.beans.MerchantArea;
import com.lanlador.paysdk.framework.beans.MerchantIndustry;
import com.lanlador.paysdk.framework.beans.MerchantIndustrySet;
import com.lanlador.paysdk.framework.beans.MerchantInfo;
import com.lanlador.paysdk.framework.beans.MerchantInfoSet;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.ui.ExActivity;
import com.lanlador.paysdk.widget.dialog.ProgressTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选商户: 按城市列出行业, 选行业后列出商户, 选中商户返回(结果码273, extra "merchant")
 */
public class CustomMerchantActivity extends ExActivity implements View.OnClickListener {
    private static final int REQ_CITY = 144;
    private String industryCode;
    private String cityId;
    private TYPE_OPEMODE opeMode;
    private MerchantIndustryAdapter industryAdapter;
    private final List<MerchantInfo> merchants = new ArrayList<MerchantInfo>();
    private ArrayAdapter<String> merchantAdapter;
    private TextView cityView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_merchant_paysdk);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            industryCode = b.getString("_industry");
            opeMode = (TYPE_OPEMODE) b.getSerializable("FLAG_OPEMODE");
        }
        ((TextView) findViewById(R.id.tv_title)).setText("选择商户");
        cityView = (TextView) findViewById(R.id.tv_buy);
        cityView.setText("全国");
        cityView.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        industryAdapter = new MerchantIndustryAdapter(this);
        GridView grid = (GridView) findViewById(R.id.gv_industry);
        grid.setAdapter(industryAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MerchantIndustry industry = (MerchantIndustry) industryAdapter.getItem(position);
                industryAdapter.setSelectedIndustry(industry);
                new MerchantTask(CustomMerchantActivity.this).executeFast(industry.getIndustryId());
            }
        });
        merchantAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.lv_merchant);
        list.setAdapter(merchantAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("merchant", merchants.get(position));
                setResult(273, intent);
                finish();
            }
        });
        if (industryCode != null) {
            new MerchantTask(this).executeFast(industryCode);
        } else {
            new IndustryTask(this).executeFast();
        }
    }

    private String mercBizType() {
        return opeMode == null ? null : opeMode.code;
    }

    private String termId() {
        return AppEnvService.getInstance().currentUser == null ? null : AppEnvService.getInstance().currentUser.getTermId();
    }

    private String amount() {
        return AppEnvService.getInstance().busiInfo == null ? null : AppEnvService.getInstance().busiInfo.getAmount();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.tv_buy) {
            Bundle bundle = new Bundle();
            bundle.putString("_industry", industryCode);
            bundle.putSerializable("FLAG_OPEMODE", opeMode);
            UiEnvService.getInstance().startPageForResult(144, bundle, REQ_CITY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CITY && resultCode == 273 && data != null) {
            MerchantArea area = (MerchantArea) data.getSerializableExtra("city");
            if (area != null) {
                cityId = area.getAreaId();
                cityView.setText(area.getAreaName());
                if (industryCode != null) {
                    new MerchantTask(this).executeFast(industryCode);
                } else {
                    merchants.clear();
                    merchantAdapter.clear();
                    new IndustryTask(this).executeFast();
                }
            }
        }
    }

    private class IndustryTask extends ProgressTask<Void, Void, MerchantIndustrySet> {
        IndustryTask(Activity activity) {
            super(activity);
        }

        @Override
        protected MerchantIndustrySet doInBackground(Void... params) {
            return AppEnvService.getInstance().api.getIndustryInfo(cityId, "20", mercBizType(), termId(), null, amount());
        }

        @Override
        public void doStuffWithResult(MerchantIndustrySet result) {
            if (result.isSuccess()) {
                industryAdapter.setList(result.getIndustrys());
            } else {
                UiEnvService.getInstance().showToast(CustomMerchantActivity.this, result.getMsg());
            }
        }
    }

    private class MerchantTask extends ProgressTask<String, Void, MerchantInfoSet> {
        MerchantTask(Activity activity) {
            super(activity);
        }

        @Override
        protected MerchantInfoSet doInBackground(String... params) {
            Location l = AppEnvService.getInstance().locationService.getLocation();
            return AppEnvService.getInstance().api.getMercListV2(params[0], cityId, l == null ? null : String.valueOf(l.getLongitude()),
                    l == null ? null : String.valueOf(l.getLatitude()), null, "1", "30", mercBizType(), termId(), null, amount());
        }

        @Override
        public void doStuffWithResult(MerchantInfoSet result) {
            merchants.clear();
            merchantAdapter.clear();
            if (result.isSuccess() && result.getMerchants() != null) {
                merchants.addAll(result.getMerchants());
                for (MerchantInfo m : merchants) merchantAdapter.add(m.getMerchantName());
            } else if (!result.isSuccess()) {
                UiEnvService.getInstance().showToast(CustomMerchantActivity.this, result.getMsg());
            }
        }
    }
}
