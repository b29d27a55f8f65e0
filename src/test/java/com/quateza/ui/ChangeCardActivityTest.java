package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeCardActivityTest extends Ui1ScreenTest {

    /** the settlement card is replaced by a card of the found bank, its branch and the SMS code */
    @Test
    public void settlementCardIsChanged() throws Exception {
        ChangeCardActivity a = launch(ChangeCardActivity.class, new Intent().putExtra("title", "更换结算卡"));
        type(a, R.id.et_bankNum, "6217001234567893");
        await(() -> text(a, R.id.tv_bankName).equals("建设银行"));
        type(a, R.id.et_phone, "13600136000");
        ByWord.tap(a, "获取验证码");
        await(() -> text(a, R.id.tv_getCode).endsWith("s后重发"));
        ByWord.tap(a, "请选择开户地址");
        Intent picker = awaitStarted(a);
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                ApplyPosActivotyTest.address("440000", "广东省", "440300", "深圳市", "440305", "南山区"));
        ByWord.tap(a, "请选择开户支行");
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_listview) != null);
        tapDialogRow(R.id.lv_listview, 0);
        type(a, R.id.et_code, backend.state.lastSms("13600136000", "card3"));
        Thread.sleep(1100);   // the confirm button ignores taps within 1 s of the last one
        ByWord.tap(a, "确认修改");

        awaitToast("结算卡修改成功");
        assertEquals("6217001234567893", user.info.get("u_bank_card"));
        assertEquals("建设银行深圳市南山区支行", user.info.get("branch_name"));
    }
}
