/*
 * Reassembles raw read chunks into whole frames. Each L0ReadDone is queued, and processHead drains
 * the queue in order. A chunk of at least 10 bytes whose first two bytes match STX opens a frame,
 * and its size is taken from bytes 2 and 3 plus 6. Later chunks are copied in until that size is
 * reached, and then an L1ReadDone holding the whole frame is handed to c.a().e. The queue, the
 * frame buffer and its offset carry over between calls.
 */
package com.melvelia.oaf.datahub.aio;

import com.melvelia.common.ByteUtils;
import com.melvelia.org.scf4a.EventRead;

import de.greenrobot.event.c;

import java.util.LinkedList;

/**
 * 固定长字段，包含长度字段的情况是长度值
 */
public class FieldLengthReadL1 {

    public final static byte[] STX = {0x4C, 0x4B, (byte) 0X04};

    public final static byte[] ETX = {0x03};
    /**
     * -1 while no frame is open; otherwise the total size of the frame being filled.
     */
    private int mAdjustedFrameLength = -1;
    private byte[] mResponseData;
    private int mResponseDataOffset;
    private static final byte TRANSACTION_MODE_INSTRUCTION = 0x00;

    /**
     * True while processHead is draining, so a call that finds it set only queues its chunk.
     */
    private volatile boolean processing = false;

    private LinkedList<EventRead.L0ReadDone> fifo = new LinkedList<>();

    public void onEventBackgroundThread(EventRead.L0ReadDone l0ReadDone) {

        if (l0ReadDone == null) {
            return;
        }

        byte[] data = l0ReadDone.getData();

        // a frame longer than 12 bytes that starts with STX and command 0x6F is split after its first 12 bytes
        if (data.length <= 12) {
            // Chunks of 12 bytes or fewer are queued unchanged.
            fifo.add(l0ReadDone);
        } else if (data.length > 12) {
            if (data[0] != STX[0]) {
                fifo.add(l0ReadDone);
            } else {
                boolean p0 = data[1] == STX[1];
                // The non-short-circuit & still reads data[4] when the second byte differs, which
                // is in range because the chunk is longer than 12 bytes.
                boolean p1 = data[4] == 111 & p0;

                if (p1 != false) {
                    // Example: a 20-byte chunk with that header becomes a 12-byte and an 8-byte
                    // chunk, queued in that order.
                    byte[] head = new byte[12];
                    byte[] last = new byte[data.length - 12];

                    System.arraycopy(data, 0, head, 0, 12);
                    System.arraycopy(data, 12, last, 0, data.length - 12);

                    fifo.add(new EventRead.L0ReadDone(head));
                    fifo.add(new EventRead.L0ReadDone(last));
                } else {
                    fifo.add(l0ReadDone);
                }
            }
        }

        // Starts draining only when no drain is already running.
        if (!processing) {
            processHead();
        }
    }

    private void processHead() {
        // Takes chunks oldest first; a remainder put back with addFirst is taken next.
        EventRead.L0ReadDone poll = fifo.poll();

        // 说明已经处理完毕了
        if (poll == null) {
            processing = false;
            return;
        } else {
            processing = true;
        }

        byte[] data = poll.getData();

        // Null or empty chunks are skipped.
        if (data == null || data.length == 0) {
            processHead();
            return;
        }

        if (data.length >= 10) {
            if (data[0] == STX[0] && data[1] == STX[1]) {
                // A chunk that looks like a header while a frame is still open is treated as
                // payload, not as a new frame.
                if (mAdjustedFrameLength == -1) {     //start package
                    // Example: bytes 2 and 3 giving 5 make an 11-byte frame, that is 5 plus 6.
                    mAdjustedFrameLength = getAdjustedFrameLength(data);
                    mResponseDataOffset = 0;
                    mResponseData = new byte[mAdjustedFrameLength];
                }
            }
        }

        // A chunk running past the frame length is split; its remainder is queued to be handled next.
        if (mAdjustedFrameLength != -1 && mResponseDataOffset + data.length > mAdjustedFrameLength) {
            // Example: frame size 11, offset 8, a 5-byte chunk gives fit 3; three bytes finish the
            // frame and the other two go back to the front of the queue.
            int fit = mAdjustedFrameLength - mResponseDataOffset;
            byte[] rest = new byte[data.length - fit];
            System.arraycopy(data, fit, rest, 0, rest.length);
            fifo.addFirst(new EventRead.L0ReadDone(rest));
            byte[] part = new byte[fit];
            System.arraycopy(data, 0, part, 0, fit);
            data = part;
        }

        // A chunk that arrives with no frame open is dropped.
        if (mAdjustedFrameLength != -1 && mResponseDataOffset + data.length <= mAdjustedFrameLength) {
            System.arraycopy(data, 0, mResponseData, mResponseDataOffset, data.length);
            mResponseDataOffset += data.length;

            if (mAdjustedFrameLength == mResponseDataOffset) {
                // Reset before handing off, so the next chunk can open a new frame; the next frame
                // gets a newly allocated buffer.
                mAdjustedFrameLength = -1;
                mResponseDataOffset = 0;
                c.a().e(new EventRead.L1ReadDone(mResponseData));
            }
        }

        // Continues with the next queued chunk until poll returns null, which clears processing.
        processHead();
    }

    private int getAdjustedFrameLength(byte[] data) {
        int frameLength = 0;

        frameLength += ByteUtils.byte2int(data[2], data[3]);
        frameLength += 6;

        return frameLength;
    }

}
