package com.lanlador.paysdk.ui.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlador.paysdk.R;
import com.lanlador.paysdk.core.UiEnvService;
import com.lanlador.paysdk.framework.beans.General;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.ui.ExActivity;
import com.lanlador.paysdk.util.MaskUtil;
import com.lanlador.paysdk.widget.dialog.ProgressTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 拍照认证: 拍银行卡正面与手持银行卡照片, 上传审核, 结果页(页面82)显示审核中
 */
public class CardIdentityPhotoActivity extends ExActivity implements View.OnClickListener {
    private static final int REQ_CARD = 1;
    private static final int REQ_MEMBER = 2;
    private String cardNum;
    private File cardFile;
    private File memberFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_identity_photo_paysdk);
        Bundle b = getIntent().getExtras();
        cardNum = b == null ? null : b.getString("cardNum");
        ((TextView) findViewById(R.id.tv_title)).setText("拍照认证");
        ((TextView) findViewById(R.id.tv_cardno)).setText(MaskUtil.formatCardNumber(cardNum));
        cardFile = new File(getCacheDir(), "identify_card.jpg");
        memberFile = new File(getCacheDir(), "identify_member.jpg");
        cardFile.delete();
        memberFile.delete();
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.iv_card_pic).setOnClickListener(this);
        findViewById(R.id.iv_member_pic).setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        } else if (v.getId() == R.id.iv_card_pic) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CARD);
        } else if (v.getId() == R.id.iv_member_pic) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_MEMBER);
        } else if (v.getId() == R.id.btnSubmit) {
            if (!cardFile.isFile() || !memberFile.isFile()) {
                UiEnvService.getInstance().showToast(this, "请先拍摄两张照片");
            } else {
                new UploadTask(this).executeFast();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) return;
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        if (photo == null) return;
        File target = requestCode == REQ_CARD ? cardFile : memberFile;
        try (FileOutputStream out = new FileOutputStream(target)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            UiEnvService.getInstance().showToast(this, "照片保存失败");
            return;
        }
        ((ImageView) findViewById(requestCode == REQ_CARD ? R.id.iv_card_pic : R.id.iv_member_pic)).setImageBitmap(photo);
    }

    private class UploadTask extends ProgressTask<Void, Void, General> {
        UploadTask(Activity activity) {
            super(activity);
        }

        @Override
        protected General doInBackground(Void... params) {
            return AppEnvService.getInstance().cardApi.uploadBankCardPic(cardNum, cardFile.getPath(), memberFile.getPath());
        }

        @Override
        public void doStuffWithResult(General result) {
            if (result.isSuccess()) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                bundle.putString("title", "银行卡认证");
                UiEnvService.getInstance().startPage(82, bundle);
                finish();
            } else {
                UiEnvService.getInstance().showMessage(CardIdentityPhotoActivity.this, result.getMsg());
            }
        }
    }
}
