package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    /** online service opens the chat page for the user; QQ needs its app, then chats; feedback opens its H5 page */
    @Test
    public void onlineServiceQqAndFeedbackRowsOpenTheirPages() {
        ContactUsActivity a = launch(ContactUsActivity.class, new Intent().putExtra("title", "联系我们"));
        ListView rows = view(a, R.id.lv_contact);
        await(() -> !org.robolectric.util.ReflectionHelpers.<String>getField(a, "onlineServiceUrl").isEmpty()); // userPersonal has answered
        tapRow(rows, 2);
        Intent chat = awaitStarted(a);
        assertEquals(WebviewKefuActivity.class.getName(), chat.getComponent().getClassName());
        assertFalse(chat.getStringExtra("url").isEmpty());

        tapRow(rows, 3);
        assertEquals("未安装QQ客户端", ShadowToast.getTextOfLatestToast());
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(a.getPackageManager()).installPackage(qq);
        tapRow(rows, 3);
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000000&version=1", awaitStarted(a).getDataString());

        tapRow(rows, 5);
        Intent feedback = awaitStarted(a);
        assertEquals(WebPageModuleActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("feedback", feedback.getStringExtra("type"));
    }
}
