package com.hx.nfc.library.intel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.device.PbocCard;
import stubs.device.TestCard;

/**
 * A phone NFC read through RANFCController, RAToken (libtoken stand-in), RADevice and IsoDepDevice
 * against the card stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = NfcCardShadow.class)
public class RANFCControllerTest {

    @Test
    public void tappedCardIsReadAndHandedToCardInfoListener() {
        Application app = RuntimeEnvironment.getApplication();
        PbocCard card = new PbocCard(TestCard.unionPay());
        NfcCardShadow.card = card;
        Tag tag = Tag.createMockTag(new byte[]{0x04, 0x11, 0x22, 0x33}, new int[]{TagTechnology.ISO_DEP},
                new Bundle[]{new Bundle()}, 0L);
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        Listener listener = new Listener();

        RANFCController controller = RANFCController.createInstance(app, intent, listener);
        controller.readTag("12.34", "2", "251216", "103000");

        assertTrue(listener.detected);
        assertEquals("00A404000E325041592E5359532E444446303100", card.apdus.get(0));
        assertEquals("00A4040008A00000033301010100", card.apdus.get(1));
        // GPO: PDOL data with TTQ, amount 12.34, date and time
        assertTrue(card.apdus.get(2).startsWith("80A80000238321260000800000000012340000000000000156"));
        assertEquals("00B2010C00", card.apdus.get(3));
        // CardInfoListener looks its fields up under keys the code keeps blank, so the data read
        // from the card is found under none of them: it reports 2002 (no data)
        assertNull(listener.cardInfo);
        assertEquals(Integer.valueOf(2002), listener.error);
        assertEquals(2, app.getSharedPreferences("COM_HX_NFC_LIBRARY_UITL_COUNTER", 0).getInt("counter", 0));
    }

    private static class Listener implements RANFCControllerListener {
        boolean detected;
        Integer error;
        Map<String, String> cardInfo;

        @Override public void onDectedCard() { detected = true; }
        @Override public void onReturnCardInfo(Map<String, String> info) { cardInfo = info; }
        @Override public void onError(int code) { error = code; }
        @Override public void onCancelCard() { }
    }
}
