package com.quateza.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest extends Ui1ScreenTest {

    /** the account-manager row lists the contacts; the hotline is dialled */
    @Test
    public void hotlineOfTheAccountManagerIsDialled() {
        ContactUsActivity a = launch(ContactUsActivity.class, new Intent().putExtra("title", "联系我们"));
        tapRow((ListView) view(a, R.id.lv_contact), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView contacts = dialog.findViewById(R.id.lv_dailishang);
        await(() -> contacts.getAdapter().getCount() == 2);
        tapRow(contacts, 1);

        Intent dial = awaitStarted(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
