package com.lanlador.paysdk.ui.payflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.hx.nfc.library.intel.NfcCardShadow;
import com.lanlador.paysdk.PaySdkEnvionment;
import com.lanlador.paysdk.PaySdkTestBase;
import com.lanlador.paysdk.R;
import com.lanlador.paysdk.framework.EnumClass.TYPE_GETFUND;
import com.lanlador.paysdk.framework.EnumClass.TYPE_OPEMODE;
import com.lanlador.paysdk.framework.beans.User;
import com.lanlador.paysdk.framework.mposdriver.devapi.DevApi;
import com.lanlador.paysdk.ui.home.HomeActivity;
import com.lanlador.paysdk.ui.home.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.time.Duration;

import backend.PaysdkApi;
import stubs.device.PbocCard;
import stubs.device.TestCard;

/** Phone NFC collection without a reader: the member's default terminal, the phone's work keys, a tapped card. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = NfcCardShadow.class)
public class MobileNfcPayTest extends PaySdkTestBase {

    @Test
    public void tappedCardIsReadOnTheDefaultTerminal() throws Exception {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        initSdkBehindLicence();
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(true);
        User u = PaySdkEnvionment.getNetInterfaceController().login(PHONE, POS_PASSWORD);
        Activity host = Robolectric.setupActivity(Activity.class);
        PaySdkEnvionment.startPay(host, "NFC0001", "100.00", TYPE_OPEMODE.TYPE_MOBILE_NFC,
                TYPE_GETFUND.TYPE_GETFUND_DEFAULT_T1, null, null, "", null, u.getToken());
        RootActivity root = next(host, RootActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        HomeActivity home = next(root, HomeActivity.class);
        await("fee", () -> ((TextView) home.findViewById(R.id.txt_sjdz)).getText().length() > 0);
        home.findViewById(R.id.btnSubmit).performClick();
        MobileNfcEmvSwipePayActivity nfc = next(home, MobileNfcEmvSwipePayActivity.class);
        String memberNo = String.valueOf(u.getMemberId());
        await("phone work keys", () -> DevApi.isTpk(memberNo));
        PaysdkApi.Gateway g = PaysdkApi.gateway(backend.state);
        assertTrue(g.workKeys.containsKey("member:" + memberNo));
        assertEquals(g.defaultTerm.get(u.getMemberId()), g.orders.values().iterator().next().termId);

        PbocCard card = new PbocCard(TestCard.unionPay());
        NfcCardShadow.card = card;
        Tag tag = Tag.createMockTag(new byte[]{0x04, 0x11, 0x22, 0x33}, new int[]{TagTechnology.ISO_DEP},
                new Bundle[]{new Bundle()}, 0L);
        nfc.onNewIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        await("card read", nfc::isFinishing);
        // the card answers the PBOC read; the NFC library then finds none of its fields (their key
        // names are blank strings in the code), reports 2002 and the screen shows that code
        assertTrue(card.apdus.size() >= 4);
        assertEquals("00A4040008A00000033301010100", card.apdus.get(1));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("7d2", message.getText().toString());
    }
}
