/*
 * Bottom write layer for the SPP link. setData stages a buffer, and write() sends it to the
 * OutputStream set by setOut. It posts L0WriteDone on success or L0WriteFail on IOException, and
 * WriteL1 turns these into completion or a retry. resetMpos, clearKey and clearSN each write a
 * fixed frame from a new thread and post the same L0 events. Their outcome therefore reaches
 * WriteL1, unlike the GATT writer's commands, which post L2WriteDone.
 */
package com.melvelia.ky.oaf.datahub.aio;

import com.melvelia.ky.common.ByteUtils;
import com.melvelia.ky.common.LogUtils;
import com.melvelia.ky.oaf.datahub.protocol.PackageUtils;
import com.melvelia.ky.org.scf4a.EventWrite;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamWriteL0 implements WriteL0 {
    private OutputStream out;
    /**
     * Kept after write(), so a WriteL1 retry resends the same bytes without calling setData again.
     */
    private byte[] data;

    public void setOut( OutputStream out ) {
        this.out = out;
    }

    @Override
    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public boolean write() {
        try
        {
            LogUtils.trace("post data:" + ByteUtils.byteArray2HexString(data));

            out.write( data );
            // Success is reported as soon as the stream's write returns.
            EventBus.getDefault().post(new EventWrite.L0WriteDone());

            return true;
        }
        catch (IOException e)
        {
            LogUtils.error("OutputStreamWriteL0", e);
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
            return false;
        }
    }

    public void resetMpos(byte[] instructions) {
        LogUtils.info("reset Mpos instruction {} ", ByteUtils.byteArray2HexStringWithSpace( instructions ));
        // Same gate as the GATT writer: only a CMD_MANAGE_CLOSEDEVICE instruction is sent, and it
        // needs at least two bytes.
        if ( instructions[0]== PackageUtils.CMD_MANAGE_CLOSEDEVICE[0] && instructions[1]==PackageUtils.CMD_MANAGE_CLOSEDEVICE[1] ) {
            new Thread( new Runnable() {
                @Override
                public void run() {
                    try {
                        // Same length and layout as the GATT writer's close frame, but the bytes
                        // at index 7 and 8 differ.
                        byte[]  d = {'L', 'K', 0x00, 0x05, '/', (byte)0xd1, (byte)0xa0, 0x07, 0x07, 0x03, 0x58};
                        LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace( d ));
                        out.write( d );
                        EventBus.getDefault().post(new EventWrite.L0WriteDone());
                    } catch (Exception e) {
                        LogUtils.error("write data fail" );
                        EventBus.getDefault().post(new EventWrite.L0WriteFail());
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    public void clearKey() {
        new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    // Byte-for-byte the same frame the GATT writer sends for clearKey.
                    byte[]  d = {0x02, 0x00, 0x00, 0x05, (byte)0xFF, 0x05, 0x00, 0x01, 0x05, (byte)0xFB, 0x40};
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace( d ));
                    out.write( d );
                    EventBus.getDefault().post(new EventWrite.L0WriteDone());
                } catch (Exception e) {
                    LogUtils.error("write data fail" );
                    EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void clearSN() {
        new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    // Byte-for-byte the same frame the GATT writer sends for clearSN.
                    byte[]  d = {'L', 'K', 0x00, 0x04, '/', 0x1d, (byte)0xff, 0x00, 0x03, (byte)0xca};
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace( d ));
                    out.write( d );
                    EventBus.getDefault().post(new EventWrite.L0WriteDone());
                } catch (Exception e) {
                    LogUtils.error("write data fail" );
                    EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
