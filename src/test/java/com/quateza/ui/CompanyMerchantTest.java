package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quateza.bean.AddressBean;
import com.quateza.jiujiu.R;
import com.quateza.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import backend.State;

/** Company merchant opening: step 1 documents, step 2 settlement account. */
@RunWith(RobolectricTestRunner.class)
public class CompanyMerchantTest extends Ui2TestBase {

    /** Answers the image picker the screen started with one picture. */
    private void pickPicture(Activity a, int viewId) throws Exception {
        click(a, viewId);
        File f = new File(app.getFilesDir(), "doc" + viewId + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(f.getPath());
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("data", picked));
        driver.settle();
    }

    private void pickInDialog(int position) {
        Dialog d = AppDriver.dialogs().get(AppDriver.dialogs().size() - 1);
        tapItem((ListView) d.findViewById(R.id.lv_listview), position);
    }

    @Test
    public void documentsThenSettlementAccountAreSubmitted() throws Exception {
        State.User u = signIn("13800016001", "pass1234");
        u.info.put("u_auth_status", 3); // real name passed
        OpenCompanyActivity step1 = open(OpenCompanyActivity.class, new Intent());
        ByWord.tap(step1, "对公账户");
        pickPicture(step1, R.id.img_yyzz);
        pickPicture(step1, R.id.img_khxk);
        pickPicture(step1, R.id.img_mtz);
        ((EditText) step1.findViewById(R.id.et_shopName)).setText("深圳久久科技有限公司");
        ((EditText) step1.findViewById(R.id.et_yyzzNum)).setText("91440300MA5000000X");
        ((EditText) step1.findViewById(R.id.et_companyAddress)).setText("深圳市南山区");
        click(step1, R.id.btn_next);
        driver.settle();
        assertEquals("深圳久久科技有限公司", u.info.get("sr_mer_name"));
        Intent toStep2 = shadowOf(step1).getNextStartedActivityForResult().intent;

        OpenCompanyConfirmActivity step2 = open(OpenCompanyConfirmActivity.class, toStep2);
        ByWord.tap(step2, "请选择店铺类型");
        driver.settle();
        pickInDialog(1); // 零售百货
        pickInDialog(0); // 百货商店
        ByWord.tap(step2, "请选择开户银行");
        driver.settle();
        pickInDialog(3); // 招商银行
        ByWord.tap(step2, "请选择开户省市");
        shadowOf(step2).receiveResult(shadowOf(step2).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("provinceBean", new AddressBean("广东省", "440000")).putExtra("cityBean", new AddressBean("深圳市", "440300"))
                .putExtra("countryBean", new AddressBean("南山区", "440305")));
        click(step2, R.id.tv_kaihuZhiBank); // emptied by the bank pick, it shows its word as a hint
        driver.settle();
        pickInDialog(0);
        ((EditText) step2.findViewById(R.id.et_jianShopName)).setText("久久科技");
        ((EditText) step2.findViewById(R.id.et_bankNum)).setText("755900000000001");
        ((EditText) step2.findViewById(R.id.et_bankPhone)).setText("13800016001");
        ((CheckBox) step2.findViewById(R.id.cb_xieyi)).setChecked(true);
        click(step2, R.id.btn_confirm);
        driver.settle();
        assertEquals(1, u.info.get("sr_status")); // in review
        assertEquals("5311", u.info.get("sr_industry_id"));
        assertTrue(String.valueOf(u.info.get("sr_contact_no")).length() > 0);
        assertTrue(step2.isFinishing());

        u.info.put("sr_status", 4); // sent back by the review, photos kept: both steps come filled in again, the address too
        OpenCompanyActivity again = open(OpenCompanyActivity.class, new Intent());
        click(again, R.id.btn_next);
        driver.settle();
        OpenCompanyConfirmActivity step2Again = open(OpenCompanyConfirmActivity.class, shadowOf(again).getNextStartedActivityForResult().intent);
        assertEquals("广东省深圳市南山区", ((TextView) step2Again.findViewById(R.id.tv_kaihuAddress)).getText().toString());
        assertEquals("招商银行深圳市南山区支行", ((TextView) step2Again.findViewById(R.id.tv_kaihuZhiBank)).getText().toString());
        ((EditText) step2Again.findViewById(R.id.et_bankPhone)).setText("13800016001");
        ((CheckBox) step2Again.findViewById(R.id.cb_xieyi)).setChecked(true);
        click(step2Again, R.id.btn_confirm); // filed again as it came back
        driver.settle();
        assertEquals(1, u.info.get("sr_status"));
    }
}
