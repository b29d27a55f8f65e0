package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.quateza.fp.OfflineFaceLivenessActivity;
import com.quateza.jiujiu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import backend.State;

/** Face re-verification capture and upload; the more-banks list opening a bank's page. */
@RunWith(RobolectricTestRunner.class)
public class FaceAndBanksTest extends Ui2TestBase {

    @Test
    public void faceIsCapturedAndUploaded() throws Exception {
        State.User u = signIn("13800018001", "pass1234");
        u.info.put("face_recheck", "1"); // the server asked for a new face picture
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserLivingIdentifyActivity face = open(UserLivingIdentifyActivity.class, new Intent().putExtra("title", "人脸检测"));
        click(face, R.id.btn_identify);
        driver.settle();
        Intent capture = shadowOf(face).getNextStartedActivityForResult().intent;
        assertEquals(OfflineFaceLivenessActivity.class.getName(), capture.getComponent().getClassName());
        File best = new File(app.getFilesDir(), "best.jpg");
        try (FileOutputStream out = new FileOutputStream(best)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the liveness capture behind its licence check, answered by the test
        shadowOf(face).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("bestimage_path", best.getPath()));
        click(face, R.id.btn_identify); // now 上传
        driver.settle();
        assertEquals("0", u.info.get("face_recheck"));
        assertTrue(face.isFinishing());
    }

    @Test
    public void moreBanksOpenTheBanksPage() {
        signIn("13800018002", "pass1234");
        MoreCardActivity banks = open(MoreCardActivity.class, new Intent());
        tapItem((ListView) banks.findViewById(R.id.lv_morecard), 0);
        Intent page = nextIntent();
        assertEquals(WebviewServiceActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("招商银行", page.getStringExtra("title"));
        assertEquals(backend.url() + "/ui2/card_cmb.html", page.getStringExtra("url"));
    }
}
