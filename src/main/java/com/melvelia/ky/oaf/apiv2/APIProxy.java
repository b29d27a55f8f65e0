package com.melvelia.ky.oaf.apiv2;

import com.melvelia.ky.oaf.mpos.BlueToothAPI;
import com.melvelia.ky.oaf.mpos.CardAPI;
import com.melvelia.ky.oaf.mpos.PinAPI;

/**
 * 各 API 的共享实例
 */
public class APIProxy {
    private static CardAPI card;
    private static PinAPI pin;
    private static BlueToothAPI blueTooth;

    public static synchronized RequestCardInterface getCard() {
        if (card == null) card = new CardAPI();
        return card;
    }

    public static synchronized RequestPinpadInterface getPin() {
        if (pin == null) pin = new PinAPI();
        return pin;
    }

    public static synchronized BlueToothOperateInterface getBlueTooth() {
        if (blueTooth == null) blueTooth = new BlueToothAPI();
        return blueTooth;
    }
}
