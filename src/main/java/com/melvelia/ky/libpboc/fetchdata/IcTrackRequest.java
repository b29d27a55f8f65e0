/*
 * Empty event that asks a subscriber for IC track data.
 */
package com.melvelia.ky.libpboc.fetchdata;

public class IcTrackRequest {
    public IcTrackRequest() {
    }
}
