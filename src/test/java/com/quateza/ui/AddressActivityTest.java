package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quateza.bean.AddressBean;
import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest extends Ui1ScreenTest {

    /** province, city and district are picked column by column and handed back */
    @Test
    public void pickedDistrictIsReturnedWithItsProvinceAndCity() {
        AddressActivity a = launch(AddressActivity.class, null);
        tapRow((ListView) view(a, R.id.lv_province), 1);   // 广东省
        tapRow((ListView) view(a, R.id.lv_city), 1);       // 深圳市
        tapRow((ListView) view(a, R.id.lv_country), 0);    // 南山区

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("广东省", ((AddressBean) result.getSerializableExtra("provinceBean")).getSa_name());
        assertEquals("深圳市", ((AddressBean) result.getSerializableExtra("cityBean")).getSa_name());
        assertEquals("440305", ((AddressBean) result.getSerializableExtra("countryBean")).getSa_code());
    }
}
