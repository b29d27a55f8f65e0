package com.hx.nfc.library.intel;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import stubs.device.PbocCard;

/**
 * IsoDep whose transceive is answered by the NFC card stand-in.
 */
@Implements(IsoDep.class)
public class NfcCardShadow extends ShadowIsoDep {
    public static PbocCard card;

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) {
        return card.transceive(data);
    }
}
