/*
 * Bottom write layer contract: stage bytes with setData, then send them with write.
 */
package com.melvelia.ky.oaf.datahub.aio;

public interface WriteL0 {
    public void setData( byte[] data );
    boolean write();
}
