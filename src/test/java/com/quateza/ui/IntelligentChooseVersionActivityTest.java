package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntelligentChooseVersionActivityTest extends Ui1ScreenTest {

    /** the standard version is agreed to and the plan opened for the chosen city */
    @Test
    public void planIsOpenedWithTheChosenVersion() throws Exception {
        String id = addCard(CARD);
        IntelligentChooseVersionActivity a = launch(IntelligentChooseVersionActivity.class,
                new Intent().putExtra("intelligentCard", smartCard(id)));
        ListView versions = view(a, R.id.lv_planversion);
        tapRow(versions, 0);
        android.view.View chosen = versions.getAdapter().getView(0, null, versions).findViewById(R.id.rl_version);
        assertEquals(R.drawable.in_check_putong, shadowOf(chosen.getBackground()).getCreatedFromResId());   // white text on its own background
        click(a, R.id.btn_confirm);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cb_xieyi) != null);
        Dialog agreement = ShadowDialog.getLatestDialog();
        android.widget.CheckBox agreed = agreement.findViewById(R.id.cb_xieyi);
        android.view.View confirm = agreement.findViewById(R.id.tv_confrim);
        assertTrue(agreed.isChecked() && confirm.isClickable());
        agreed.setChecked(false);
        assertFalse("no agreement, no plan", confirm.isClickable());
        agreed.setChecked(true);
        confirm.performClick();
        idle();

        Dialog info = ShadowDialog.getLatestDialog();
        await(() -> ((android.widget.TextView) info.findViewById(R.id.tv_time)).length() > 0);   // the cycles are loaded
        ByWord.tap(info.getWindow().getDecorView(), "选择地址");
        Intent picker = awaitStarted(a);
        assertEquals(IntelligentAddressActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                ApplyPosActivotyTest.address("440000", "广东省", "440300", "深圳市", "440305", "南山区"));
        info.findViewById(R.id.btn_comfrim).performClick();

        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_goDone) != null, 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_goDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("1", call("scPlanInfo", "").getJSONObject("data").getString("openPlanCardNum"));
    }

    /** a card whose evaluation fee is unpaid gets the bank dialog, whose 确定 leads to the card test */
    @Test
    public void unpaidEvaluationLeadsToTheCardTest() throws Exception {
        String id = addCard(CARD);
        evaluate(CARD);
        IntelligentChooseVersionActivity a = launch(IntelligentChooseVersionActivity.class,
                new Intent().putExtra("intelligentCard", smartCard(id)));
        tapRow(view(a, R.id.lv_planversion), 0);
        click(a, R.id.btn_confirm);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_bankName) != null);
        Dialog bank = ShadowDialog.getLatestDialog();
        assertEquals("测评费用未支付", ((android.widget.TextView) bank.findViewById(R.id.tv_info)).getText().toString());
        bank.findViewById(R.id.tv_confrim).performClick();

        Intent test = awaitStarted(a);
        assertEquals(CreditCardTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(CARD, test.getStringExtra("cardNum"));
    }
}
