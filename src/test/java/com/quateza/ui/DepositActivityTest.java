package com.quateza.ui;

import android.app.Dialog;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DepositActivityTest extends Ui1ScreenTest {

    /** the paid deposit is shown; its return is refused before the trading target is met */
    @Test
    public void depositReturnWaitsForTradingTarget() {
        user.info.put("is_pay_money", 2);           // deposit paid (receiveUp, Ui2Api)
        user.info.put("u_deposit_money", "99.00");
        DepositActivity a = launch(DepositActivity.class, null);
        await(() -> text(a, R.id.tv_depositMoney).equals("¥99元"));

        click(a, R.id.btn_returnMoney);              // the member offer comes first
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.btn_yajin).performClick();
        awaitToast("累计交易金额达10000元才可申请退还保证金，当前0.00元");
    }
}
