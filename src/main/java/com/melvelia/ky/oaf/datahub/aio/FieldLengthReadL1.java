/*
 * Reassembles raw read chunks (L0ReadDone) into whole frames and posts each one as L1ReadDone.
 * Incoming chunks are queued in a FIFO. A chunk longer than 12 bytes that starts with the first
 * two STX bytes and has 'o' at index 4 is first split into its leading 12 bytes and the rest.
 * processHead drains the queue: a header chunk seen while no frame is pending fixes the frame
 * length from bytes 2–3 plus 6. Following chunks are appended until that length is reached, and
 * any surplus is pushed back to the queue head. Frame state persists across events, so a frame may
 * span many chunks.
 */
package com.melvelia.ky.oaf.datahub.aio;

import com.melvelia.ky.common.ByteUtils;
import com.melvelia.ky.org.scf4a.EventRead;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

public class FieldLengthReadL1 {
    private static final byte TRANSACTION_MODE_INSTRUCTION = 0x00;
    /**
     * Only the first two bytes are compared anywhere in this class.
     */
    public static final byte[] STX =  { 0x4c, 0x4b, 0x04 };
    public static final byte[] ETX =  { 0x03	};

    private byte[] mResponseData;
    private int mResponseDataOffset;
    /**
     * -1 means no frame is being assembled; otherwise this is the total byte count expected.
     */
    private int mAdjustedFrameLength = -1;

    /**
     * True while processHead is draining the queue; a new event starts a drain only when it is
     * false.
     */
    private volatile boolean processing = false;

    private LinkedList<EventRead.L0ReadDone>  fifo = new LinkedList<EventRead.L0ReadDone>();

    public void onEventBackgroundThread( EventRead.L0ReadDone l0readdone ) {
        if ( l0readdone==null )
            return ;
        byte[] bytes = l0readdone.getData();
        // Chunks of 12 bytes or fewer are queued unchanged.
        if ( bytes.length<= 12) {
            fifo.add( l0readdone );
        } else {
            if ( bytes.length>12 ) {

                boolean check1 = bytes[0]==STX[0];
                boolean check2 = bytes[1]==STX[1];
                if ( check1 ) {

                    // Example: a 30-byte chunk starting 'L','K' with 'o' at index 4 is queued as a
                    // 12-byte chunk, then an 18-byte chunk, in that order.
                    boolean check3 = bytes[4]=='o';
                    if (check2&check3) {
                        // split off the first 12 bytes as a frame of their own
                        byte[]  bNot2Parse = new byte[12];
                        byte[] others = new byte[ bytes.length-12 ];
                        System.arraycopy( bytes, 0, bNot2Parse, 0, 12 );
                        System.arraycopy( bytes, 12, others, 0, bytes.length-12 );

                        fifo.add( new EventRead.L0ReadDone(bNot2Parse) );

                        fifo.add( new EventRead.L0ReadDone(others) );
                    } else {
                        fifo.add( l0readdone );
                    }
                } else {
                    fifo.add( l0readdone );
                }
            }
        }

        if ( !processing )
            processHead();
    }

    private void processHead() {
        // Each call handles one chunk and then calls itself; the recursion ends when the queue is
        // empty, which also clears processing.
        EventRead.L0ReadDone head = fifo.poll();
        if ( head == null ) {
            processing = false;
            return ;
        }
        processing = true;
        byte[] responseData = head.getData();
        // Null and empty chunks are dropped without touching the frame state.
        if (responseData == null) {
            processHead();
            return ;
        }
        if ( responseData.length==0 ) {
            processHead();
            return ;
        }
        // A header needs at least 10 bytes; a header-like chunk that arrives while a frame is
        // pending is treated as frame data.
        if (responseData.length >= 10
                && responseData[0] == STX[0]
                && responseData[1] == STX[1]
                && mAdjustedFrameLength == -1
                ) {
            mAdjustedFrameLength = getAdjustedFrameLength(responseData);

            mResponseDataOffset = 0;
            // A new array per frame means the array already posted in L1ReadDone is never
            // overwritten by later chunks.
            mResponseData = new byte[mAdjustedFrameLength];
        }

        // A chunk running past the frame length is split; its remainder is queued to be handled next.
        if (mAdjustedFrameLength != -1
                && mResponseDataOffset + responseData.length > mAdjustedFrameLength) {
            // Example: frame length 11, offset 8, 6-byte chunk: fit is 3, the last 3 bytes go back
            // to the queue head, and the first 3 complete the frame.
            int fit = mAdjustedFrameLength - mResponseDataOffset;
            byte[] rest = new byte[responseData.length - fit];
            System.arraycopy(responseData, fit, rest, 0, rest.length);
            fifo.addFirst(new EventRead.L0ReadDone(rest));
            byte[] part = new byte[fit];
            System.arraycopy(responseData, 0, part, 0, fit);
            responseData = part;
        }

        // Chunks arriving with no frame pending are not appended.
        if (mAdjustedFrameLength != -1
                && mResponseDataOffset + responseData.length <= mAdjustedFrameLength) {
            // append the chunk to the frame being assembled
            System.arraycopy(responseData, 0, mResponseData,
                    mResponseDataOffset, responseData.length);
            mResponseDataOffset += responseData.length;

            // frame complete: publish it and wait for the next header
            if (mAdjustedFrameLength == mResponseDataOffset) {
                mAdjustedFrameLength = -1;
                mResponseDataOffset = 0;
                EventBus.getDefault().post(
                        new EventRead.L1ReadDone(mResponseData));
            }
        }
        // Continues with the next queued chunk, which may be the remainder just pushed back.
        processHead();
    }

    /**
     * Example: if byte2int gives 5 for bytes 2–3, the frame is 11 bytes long including its header
     * and trailer.
     */
    private int getAdjustedFrameLength(byte[] responseData) {
        int returnData = 0;

        // length field from bytes 2-3 plus the frame overhead
        returnData += ByteUtils.byte2int(responseData[2], responseData[3]) + 6;
        return returnData;
    }

}
