package com.lanlador.paysdk.ui.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlador.paysdk.PaySdkEnvionment;
import com.lanlador.paysdk.PaySdkTestBase;
import com.lanlador.paysdk.R;
import com.lanlador.paysdk.framework.EnumClass.TYPE_GETFUND;
import com.lanlador.paysdk.framework.EnumClass.TYPE_OPEMODE;
import com.lanlador.paysdk.framework.beans.User;
import com.lanlador.paysdk.ui.home.HomeActivity;
import com.lanlador.paysdk.ui.home.RootActivity;
import com.quateza.ui.ByWord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.PaysdkApi;

/** Bank-card verification from the collection screen's menu: card number, four elements with the SMS code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardIdentifyFlowTest extends PaySdkTestBase {
    private static final String CARD = "6217000010002345678";

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** From the collection screen's menu to the card entry page, the card number typed and 下一步 tapped. */
    private AddCardIdentifyEntryActivity enterCard(User u) throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        PaySdkEnvionment.startPay(host, "ORD0100", "10.00", TYPE_OPEMODE.TYPE_NORMAL,
                TYPE_GETFUND.TYPE_GETFUND_DEFAULT_D0, null, null, "", null, u.getToken());
        RootActivity root = next(host, RootActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        HomeActivity home = next(root, HomeActivity.class);

        home.findViewById(R.id.img_dial).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if ("银行卡认证".equals(((TextView) menu.getChildAt(i)).getText().toString())) menu.getChildAt(i).performClick();
        }
        CardIdentityListActivity list = next(home, CardIdentityListActivity.class);
        ByWord.tap(list, "添加银行卡");
        AddCardIdentifyEntryActivity entry = next(list, AddCardIdentifyEntryActivity.class);
        type(entry, R.id.ed_cardofnumber_1, CARD);
        entry.findViewById(R.id.tv_nextStep).performClick();
        return entry;
    }

    @Test
    public void newCardIsVerifiedWithHolderIdPhoneAndSmsCode() throws Exception {
        initSdkBehindLicence();
        User u = PaySdkEnvionment.getNetInterfaceController().login(PHONE, POS_PASSWORD);
        AddCardFirstActivity first = next(enterCard(u), AddCardFirstActivity.class);

        type(first, R.id.ed_cardHolder, "张三");
        type(first, R.id.ed_cardofnumber_sf, "310101199001011234");
        type(first, R.id.ed_cardofnumber_tel, PHONE);
        first.findViewById(R.id.tvGet).performClick();
        await("sms", () -> backend.state.lastSms(PHONE, "paysdk_card") != null);
        type(first, R.id.edTel, backend.state.lastSms(PHONE, "paysdk_card"));
        first.findViewById(R.id.btnSubmit).performClick();
        String key = u.getMemberId() + "/" + CARD;
        await("verification", () -> PaysdkApi.gateway(backend.state).cardChecks.containsKey(key)
                && "通过审核".equals(PaysdkApi.gateway(backend.state).cardChecks.get(key).status));
        await("result dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_go) != null && ShadowDialog.getLatestDialog().isShowing());
        View done = ShadowDialog.getLatestDialog().findViewById(R.id.btn_go);
        done.performClick();
        assertTrue(events.contains("interrupt:RET_CODE_INTERRUPT"));
        assertTrue(first.isFinishing());
    }

    /** a card whose four-element check failed, entered again: the photos taken on the photo page put that card in review */
    @Test
    public void rejectedCardIsSentForReviewWithPhotos() throws Exception {
        initSdkBehindLicence();
        User u = PaySdkEnvionment.getNetInterfaceController().login(PHONE, POS_PASSWORD);
        PaysdkApi.CardCheck rejected = new PaysdkApi.CardCheck();
        rejected.status = "未通过审核";
        String key = u.getMemberId() + "/" + CARD;
        PaysdkApi.gateway(backend.state).cardChecks.put(key, rejected);
        CardIdentityPhotoActivity photo = next(enterCard(u), CardIdentityPhotoActivity.class);
        assertEquals("6217 0000 1000 2345 678", ((android.widget.TextView) photo.findViewById(R.id.tv_cardno)).getText().toString());
        for (int id : new int[]{R.id.iv_card_pic, R.id.iv_member_pic}) {
            photo.findViewById(id).performClick();
            shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }
        photo.findViewById(R.id.btnSubmit).performClick();
        next(photo, CardIdentityResultActivity.class);
        assertEquals("审核中", PaysdkApi.gateway(backend.state).cardChecks.get(key).status);
    }
}
