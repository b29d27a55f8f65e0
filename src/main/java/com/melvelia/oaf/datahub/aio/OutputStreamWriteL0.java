/*
 * Writes bytes to an output stream for the SPP path. WriteL1 calls setData then write, and write
 * hands L0WriteDone or L0WriteFail to c.a().e. WriteL1 handles those two events to finish or count
 * a retry. The stream must be set with setOut before any write, which DatahubInit does on SPP
 * init. resetMpos, clearKey and clearSN each send a fixed frame on a new thread and report through
 * the same two events.
 */
package com.melvelia.oaf.datahub.aio;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.LogUtils;
import com.melvelia.oaf.datahub.protocol.PackageUtils;
import com.melvelia.org.scf4a.EventWrite;

import de.greenrobot.event.c;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamWriteL0 implements WriteL0 {

    private OutputStream out;

    public void setOut(OutputStream out) {
        this.out = out;
    }

    /**
     * Kept until the next setData, so calling write again sends the same bytes.
     */
    private byte[] data;

    @Override
    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public boolean write() {
        try {
            LogUtils.trace("post data:" + ByteUtils.byteArray2HexString(data));
            // L0WriteDone is posted only after out.write returns; only IOException is turned into
            // L0WriteFail here.
            out.write(data);
            c.a().e(new EventWrite.L0WriteDone());
        } catch (IOException e) {
            LogUtils.error("OutputStreamWriteL0", e);
            c.a().e(new EventWrite.L0WriteFail());
            return false;
        }
        return true;
    }


    public void resetMpos(byte[] resetInstruction){
        LogUtils.info("reset Mpos instruction {} ", ByteUtils.byteArray2HexStringWithSpace(resetInstruction));
        // Same two-byte CMD_MANAGE_CLOSEDEVICE match as the BLE writer; any other instruction
        // sends nothing.
        if(resetInstruction[0] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[0] && resetInstruction[1] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[1]){
            // Unlike the BLE version, success here posts L0WriteDone, which WriteL1 also handles.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final byte[] data = {0x4c, 0x4b, 0x00, 0x05, 0x2f, (byte) 0xd1, (byte) 0xa0, 0x07, 0x07, 0x03, 0x58};
                        LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(data));
                        out.write(data);
                        c.a().e(new EventWrite.L0WriteDone());
                    } catch (Exception e) {
                        // Catches any Exception, so a stream not yet set is reported as
                        // L0WriteFail too.
                        LogUtils.error("write data fail");
                        c.a().e(new EventWrite.L0WriteFail());
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public void clearKey(){
        // Sends its fixed frame with no check of any input.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final byte[] data = {0x02, 0x00, 0x00, 0x05, (byte) 0xff, 0x05, 0x00, (byte) 0x01, 0x05, (byte) 0xfb, 0x40};
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(data));
                    out.write(data);
                    c.a().e(new EventWrite.L0WriteDone());
                } catch (Exception e) {
                    LogUtils.error("write data fail");
                    c.a().e(new EventWrite.L0WriteFail());
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public void clearSN(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final byte[] data = {0x4c, 0x4b, 0x00, 0x04, 0x2f, 0x1d, (byte) 0xff, 0x00, 0x03, (byte) 0xca};
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(data));
                    out.write(data);
                    c.a().e(new EventWrite.L0WriteDone());
                } catch (Exception e) {
                    LogUtils.error("write data fail");
                    c.a().e(new EventWrite.L0WriteFail());
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
