package com.quateza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quateza.fp.OfflineFaceLivenessActivity;
import com.quateza.jiujiu.R;
import com.quateza.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import backend.State;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/** Real name step 2: bank card (photographed with the scan screen), face capture, submit. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest extends Ui2TestBase {

    /** An ID-card picture as step 1 uploads it; its address on the server. */
    private String uploadIdCard(String type) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("type", type)
                .addFormDataPart("image", "id.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}))
                .build();
        String reply = new OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(backend.url() + "/api.php?map=imgUploadNew&plum_session_api=" + PrefUtils.getString(app, "session"))
                .post(body).build()).execute().body().string();
        return new JSONObject(reply).getJSONObject("data").getString("url");
    }

    @Test
    public void bankCardFaceAndSubmitPassRealName() throws Exception {
        State.User u = signIn("13800014001", "pass1234");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allowed the camera
        RealNameActivity_B step2 = open(RealNameActivity_B.class, new Intent().putExtra("IdName", "张三")
                .putExtra("IdNum", "11010519491231002X").putExtra("frontal", uploadIdCard("2")).putExtra("opposite", uploadIdCard("3")));

        click(step2, R.id.ll_id_card_zheng); // bank card photo: the scan screen
        driver.settle();
        ScanBankActivity scan = (ScanBankActivity) next();
        byte[] frame = new byte[scan.camera.getParameters().getPreviewSize().width * scan.camera.getParameters().getPreviewSize().height * 3 / 2];
        shadowOf(scan.camera).invokePreviewCallback(frame);
        click(scan, R.id.take_photo);
        shadowOf(step2).receiveResult(shadowOf(step2).getNextStartedActivityForResult().intent, shadowOf(scan).getResultCode(), null);
        driver.settle();

        click(step2, R.id.ll_id_card_fan); // face capture (its licence check is passed by the test)
        driver.settle();
        File face = new File(app.getFilesDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(face)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent faceIntent = shadowOf(step2).getNextStartedActivityForResult().intent;
        assertEquals(OfflineFaceLivenessActivity.class.getName(), faceIntent.getComponent().getClassName());
        shadowOf(step2).receiveResult(faceIntent, Activity.RESULT_OK, new Intent().putExtra("bestimage_path", face.getPath()));
        driver.settle();

        ((EditText) step2.findViewById(R.id.et_bankNum)).setText("62170012345678907");
        driver.settle();
        assertEquals("建设银行", ((TextView) step2.findViewById(R.id.tv_bankName)).getText().toString());
        ((EditText) step2.findViewById(R.id.et_phone)).setText("13800014001");
        ((CheckBox) step2.findViewById(R.id.cb_xieyi)).setChecked(true);
        click(step2, R.id.btn_next);
        driver.settle();
        assertEquals(3, u.info.get("u_auth_status"));
        assertEquals("张三", u.info.get("u_real_name"));
        assertTrue(step2.isFinishing());
    }
}
