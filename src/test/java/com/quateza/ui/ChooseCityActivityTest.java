package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.quateza.bean.CityBean;
import com.quateza.jiujiu.R;
import com.quateza.views.SearchEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseCityActivityTest extends Ui1ScreenTest {

    /** a city found by the search is picked and handed back */
    @Test
    public void searchedCityIsPicked() {
        ChooseCityActivity a = launch(ChooseCityActivity.class, null);
        ListView provinces = view(a, R.id.lv_listview);
        await(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 3);
        ((SearchEditText) view(a, R.id.auto_tv)).getEtSearch().setText("深圳");
        await(() -> provinces.getAdapter().getCount() == 1);

        View row = provinces.getAdapter().getView(0, null, provinces);
        ListView cities = row.findViewById(R.id.lv_city);
        tapRow(cities, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("深圳市", ((CityBean) shadowOf(a).getResultIntent().getSerializableExtra("cityBean")).getName());
    }

    /** a search for a sign that no name holds finds nothing */
    @Test
    public void searchForASignFindsNothing() {
        ChooseCityActivity a = launch(ChooseCityActivity.class, null);
        ListView provinces = view(a, R.id.lv_listview);
        await(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 3);
        ((SearchEditText) view(a, R.id.auto_tv)).getEtSearch().setText("(");
        await(() -> provinces.getAdapter().getCount() == 0);
    }
}
