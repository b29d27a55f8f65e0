package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quateza.bean.AddressBean;
import com.quateza.bean.BankListBean;
import com.quateza.jiujiu.R;
import com.quateza.views.SearchEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two pickers of the smart repayment: bank name and province/city. */
@RunWith(RobolectricTestRunner.class)
public class IntelligentPickersTest extends Ui1ScreenTest {

    /** the bank list is narrowed by the search text and the picked bank handed back */
    @Test
    public void searchedBankIsPicked() {
        IntelligentBankNameActivity a = launch(IntelligentBankNameActivity.class, null);
        ListView banks = view(a, R.id.lv_listview);
        await(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 4);
        ((SearchEditText) view(a, R.id.auto_tv)).getEtSearch().setText("招商");
        await(() -> banks.getAdapter().getCount() == 1);
        tapRow(banks, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("招商银行", ((BankListBean) shadowOf(a).getResultIntent().getSerializableExtra("bankListBean")).getName());
    }

    /** a city is picked under its province */
    @Test
    public void cityIsPickedUnderItsProvince() {
        IntelligentAddressActivity a = launch(IntelligentAddressActivity.class, null);
        tapRow((ListView) view(a, R.id.lv_province), 2);   // 浙江省
        tapRow((ListView) view(a, R.id.lv_city), 0);

        Intent result = shadowOf(a).getResultIntent();
        assertEquals("浙江省", ((AddressBean) result.getSerializableExtra("provinceBean")).getSa_name());
        assertEquals("杭州市", ((AddressBean) result.getSerializableExtra("cityBean")).getSa_name());
    }
}
