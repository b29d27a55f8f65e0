/*
 * Receives raw read events on a background thread; its handler does nothing with them.
 */
package com.melvelia.ky.oaf.datahub.aio;

import com.melvelia.ky.org.scf4a.EventRead;

public class ReadL1 {

    public void onEventBackgroundThread(EventRead.L0ReadDone event ) {
    }

}
