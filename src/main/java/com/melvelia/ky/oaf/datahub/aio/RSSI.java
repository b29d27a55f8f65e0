/*
 * Declares a single void call that requests a signal-strength reading.
 */
package com.melvelia.ky.oaf.datahub.aio;

public interface RSSI {
    public void getRSSI();
}
