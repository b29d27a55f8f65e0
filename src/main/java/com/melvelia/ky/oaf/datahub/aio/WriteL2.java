/*
 * Top write layer: takes a Data2Write event, cuts its bytes into L1_PACK_SIZE packets and hands
 * them to WriteL1 one at a time. Each L1WriteDone either advances the offset and emits NEXT for
 * the following packet, or, after the last packet, completes the subject, which posts L2WriteDone
 * with the event's type. L1WriteFail or CancelWrite end the transfer through onError: a cancel
 * ends silently, and any other error posts L2WriteFail.
 */
package com.melvelia.ky.oaf.datahub.aio;

import android.accounts.OperationCanceledException;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

import com.melvelia.ky.org.scf4a.EventWrite;

import java.util.Arrays;

public class WriteL2 {
    public static int prefix = 2;

    /**
     * Static, so setConnectionType on any instance changes the packet size for all of them.
     */
    public static int L1_PACK_SIZE = 20;
    private enum LocalEvent { START, NEXT }

    private WriteL1 l1;
    private EventWrite.TYPE type;
    private byte[] data;
    private int step;
    private BehaviorSubject< WriteL2.LocalEvent> subject = BehaviorSubject.create(LocalEvent.START);

    private int count = 0;
    private int offset = 0;

    public void setL1( WriteL1 l1 ) {
        this.l1 = l1;
    }

    /**
     *
     * @param con
     *  true for a BLE connection (20-byte packets), false otherwise (270-byte packets)
     */
    public void setConnectionType( boolean con ) {
        if ( con )
            L1_PACK_SIZE = 20;
        else
            L1_PACK_SIZE = 270;
    }

    private void doInit() {
        step = 0;
        count = 0;
        offset = 0;
    }

    private void doWrite() {
        int to_offset = offset + L1_PACK_SIZE;
        // The last packet is clipped; example: 45 bytes at size 20 go out as 0–20, 20–40 and
        // 40–45.
        if ( to_offset>data.length)
            to_offset = data.length;
        byte[] to_write = Arrays.copyOfRange(data, offset, to_offset);
        l1.write(to_write);
    }

    private void write( byte[] data ) {
        // A new Data2Write aborts any transfer in progress; the error handler ignores
        // OperationCanceledException, so the abort posts no L2WriteFail.
        subject.onError( new OperationCanceledException("Data2Write") );
        doInit();
        this.data = data;

        // The new subject emits START on subscription, so the first packet is sent at once.
        subject = BehaviorSubject.create(LocalEvent.START);
        subject.asObservable()
                .subscribe( new Action1<LocalEvent>() {
                    @Override
                    public void call(LocalEvent localEvent) {
                        doWrite();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if ( throwable instanceof OperationCanceledException )
                            return ;
                        de.greenrobot.event.EventBus.getDefault().post(new EventWrite.L2WriteFail());
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        de.greenrobot.event.EventBus.getDefault().post(new EventWrite.L2WriteDone( type  ) );
                    }
                });
    }

    public void onEventBackgroundThread( EventWrite.Data2Write data ) {
        // Stored for the L2WriteDone posted on completion; a later Data2Write overwrites it.
        type = data.type;
        write( data.data );
    }

    public void onEventBackgroundThread( EventWrite.CancelWrite cancel ) {
        // Ends the current transfer silently through the same cancel path.
        subject.onError( new OperationCanceledException("CancelWrite") );
    }

    public void onEventBackgroundThread( EventWrite.L1WriteDone writedone ) {
        // Late L1WriteDone events after the transfer has ended or failed are ignored.
        if ( subject.hasThrowable() || subject.hasCompleted() )
            return ;
        // Example: with 45 bytes, after the packet at offset 40, 40+20 ≥ 45 completes; with
        // exactly 40 bytes, completion happens after the packet at offset 20.
        if ( offset+L1_PACK_SIZE>=data.length )
            subject.onCompleted();
        else {
            count ++;
            offset += L1_PACK_SIZE;
            subject.onNext(LocalEvent.NEXT);
        }
    }

    public void onEventBackgroundThread( EventWrite.L1WriteFail fail ) {
        subject.onError(new RuntimeException("L1WriteFail") );

    }

}
