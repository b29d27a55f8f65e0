package com.melvelia.ky.org.scf4a;

/**
 * Event with rssi value
 */
public class EventRSSI {
    /**
     * Value of RSSI
     */
    private int rssi;

    /**
     * Initialization
     */
    public EventRSSI(int rssi) {
        // The value is stored as given, with no range check.
        this.rssi = rssi;
    }

    /**
     * Get rssi value.
     */
    public int getRssi() {
        return rssi;
    }
}
