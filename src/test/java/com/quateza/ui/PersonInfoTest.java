package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.quateza.db.PersonDBManager;
import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import backend.State;

/** The account-info rows: real name routing and changing the avatar. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest extends Ui2TestBase {

    @Test
    public void realNameRowOpensTheFormForAnUnverifiedUser() {
        signIn("13800010001", "pass1234");
        PersonInfoActivity info = open(PersonInfoActivity.class, new Intent().putExtra("title", "账户信息").putExtra("is_pay_money", "1"));
        tapItem((ListView) info.findViewById(R.id.lv_view), 2);
        Intent started = nextIntent();
        assertEquals(RealNameActivity_A.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("auth", 0));
    }

    @Test
    public void realNameRowShowsTheStatusPageOnceSubmitted() throws Exception {
        signIn("13800010003", "pass1234").info.put("u_auth_status", 3); // real name passed review
        signIn("13800010003", "pass1234");
        PersonInfoActivity info = open(PersonInfoActivity.class, new Intent().putExtra("title", "账户信息").putExtra("is_pay_money", "1"));
        tapItem((ListView) info.findViewById(R.id.lv_view), 2);
        RealStatusActivity done = (RealStatusActivity) next();
        assertTrue(visible(done.findViewById(R.id.ll_sucess)));
        assertFalse(visible(done.findViewById(R.id.ll_shenhezhong)));
        RealStatusActivity review = open(RealStatusActivity.class, new Intent().putExtra("auth", 2)); // submitted, in review
        assertTrue(visible(review.findViewById(R.id.ll_shenhezhong)));
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        State.User u = signIn("13800010002", "pass1234");
        PersonInfoActivity info = open(PersonInfoActivity.class, new Intent().putExtra("title", "账户信息").putExtra("is_pay_money", "1"));
        tapItem((ListView) info.findViewById(R.id.lv_view), 0);
        File picture = new File(app.getFilesDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", picked));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("PATH", picture.getPath()));
        driver.settle();
        String avatar = String.valueOf(u.info.get("u_avatar"));
        assertTrue(avatar, avatar.startsWith(backend.url() + "/ui2img/"));
        assertEquals(avatar, new PersonDBManager(app).getPerson().getU_avatar());
    }
}
