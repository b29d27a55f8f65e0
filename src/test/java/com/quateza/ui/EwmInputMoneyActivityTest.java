package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.quateza.jiujiu.R;
import com.quateza.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EwmInputMoneyActivityTest extends Ui1ScreenTest {

    /** from the home QR tile (the phone in 深圳市) the amount goes to the collection way the user's scan settings name */
    @Test
    @Config(shadows = ShadowCityGeocoder.class)
    public void amountGoesToTheUsersCollectionWay() throws Exception {
        openMerchant();
        user.info.put("u_auth_status", 3);
        user.info.put("transeform_user_status", 6);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(113.94);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        EwmInputMoneyActivity a = (EwmInputMoneyActivity) CollectPaymentTest.tapTile(new AppDriver(), backend, 1); // 扫码收款
        Dialog amount = ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.et_money)).setText("66.6");
        amount.findViewById(R.id.tv_confirm).performClick();

        Intent next = awaitStarted(a);
        assertEquals(EwmQrCodeActivity.class.getName(), next.getComponent().getClassName());   // scan the payer's code
        assertEquals("66.6", next.getStringExtra("money"));
        assertEquals("2", next.getStringExtra("scanShow"));   // with the switch to the order's QR
        assertEquals("1", next.getStringExtra("photoShow"));   // and decoding a photo
    }
}
