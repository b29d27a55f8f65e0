package com.lanlador.paysdk.ui.payflow;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import stubs.device.PbocCard;

/** IsoDep answered by the NFC card stand-in held against the phone. */
@Implements(IsoDep.class)
public class TappedCardShadow extends ShadowIsoDep {
    static PbocCard card;

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) {
        return card.transceive(data);
    }
}
