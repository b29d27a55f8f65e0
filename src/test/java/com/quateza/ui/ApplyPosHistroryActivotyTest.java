package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.quateza.bean.PosHistroryBean;
import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplyPosHistroryActivotyTest extends Ui1ScreenTest {

    /** the user's application is listed, unpaid until its deposit or fee is paid */
    @Test
    public void applicationIsListed() throws Exception {
        call("deviceApply", "&name=Li&phone=" + PHONE + "&pos_type=1&address=addr&recommendNum=");
        ApplyPosHistroryActivoty a = launch(ApplyPosHistroryActivoty.class, new Intent().putExtra("title", "申请记录"));
        ListView list = view(a, R.id.lv_poshis);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        PosHistroryBean row = (PosHistroryBean) list.getAdapter().getItem(0);
        assertEquals("Li", row.getName());
        assertEquals("待支付", row.getSend_status());
        await(() -> list.getChildCount() == 1);   // laid out on the screen: its texts show without a tracking number
        assertTrue(list.getChildAt(0).findViewById(R.id.tv_name).isShown() && list.getChildAt(0).findViewById(R.id.tv_express_status).isShown());
    }

    /** with code 1 the device changes are listed instead */
    @Test
    public void deviceChangeIsListed() throws Exception {
        call("changePosSubmit", "&name=Qian&phone=" + PHONE + "&pos_type=2&address=addr&pay_id=3");
        ApplyPosHistroryActivoty a = launch(ApplyPosHistroryActivoty.class,
                new Intent().putExtra("title", "更换记录").putExtra("code", 1));
        ListView list = view(a, R.id.lv_poshis);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Qian", ((PosHistroryBean) list.getAdapter().getItem(0)).getName());
    }

    /** with no device change yet the page says so */
    @Test
    public void noDeviceChangeIsSaid() {
        ApplyPosHistroryActivoty a = launch(ApplyPosHistroryActivoty.class,
                new Intent().putExtra("title", "更换记录").putExtra("code", 1));
        await(() -> text(a, R.id.tv_info).equals("暂无更换记录"));
    }
}
