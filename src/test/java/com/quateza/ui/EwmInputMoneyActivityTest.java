package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.quateza.bean.UserScanTypeBean;
import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EwmInputMoneyActivityTest extends Ui1ScreenTest {

    /** the amount goes to the collection way the user's scan settings name */
    @Test
    public void amountGoesToTheUsersCollectionWay() {
        UserScanTypeBean scan = new com.google.gson.Gson().fromJson(
                "{\"scanPayDefault\":2,\"scanShow\":\"2\",\"photoShow\":\"1\"}", UserScanTypeBean.class);
        EwmInputMoneyActivity a = launch(EwmInputMoneyActivity.class,
                new Intent().putExtra("title", "扫码收款").putExtra("userScanTypeBean", scan));
        Dialog amount = ShadowDialog.getLatestDialog();
        ((EditText) amount.findViewById(R.id.et_money)).setText("66.6");
        amount.findViewById(R.id.tv_confirm).performClick();

        Intent next = awaitStarted(a);
        assertEquals(EwmPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("66.6", next.getStringExtra("money"));
        assertEquals("2", next.getStringExtra("scanShow"));
    }
}
