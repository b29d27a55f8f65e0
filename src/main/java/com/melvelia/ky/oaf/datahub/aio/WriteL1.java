package com.melvelia.ky.oaf.datahub.aio;

import b.k.b_2;

import com.melvelia.ky.org.scf4a.EventWrite;

import de.greenrobot.event.c;

import java.util.concurrent.TimeUnit;

/**
 * Sends one chunk through L0, retrying on L0WriteFail; three failures end the chunk with
 * L1WriteFail.
 */
public class WriteL1 {
    public static int prefix = 1;

    private static final long WRITE_TIMEOUT = 2000L;//2s
    private static final int TRY_TIMES = 3;
    private int hastry;

    private enum LocalEvent { START, NEXT }
    private WriteL0 l0;
    private int step;
    private b_2<LocalEvent> subject = b_2.h( LocalEvent.START);

    public void setL0( WriteL0 l0 ) {
        this.l0 = l0;
    }

    /**
     * doInit resets the failure count, so every chunk gets its own three attempts.
     */
    public void write( byte[] data ) {
        doInit();
        l0.setData(data);

        doWrite();
    }

    public void onEventBackgroundThread( EventWrite.L0WriteDone l0done ) {
        subject.a();
        c.a().e(new EventWrite.L1WriteDone());
    }

    public void onEventBackgroundThread( EventWrite.L0WriteFail l0fail ) {
        // Failures 1 and 2 push NEXT, which leads to another l0.write(); the third pushes an error
        // that ends as L1WriteFail.
        hastry++;
        if ( hastry>=TRY_TIMES )
            subject.a_(new RuntimeException("had tried 3 times") );
        else
            subject.a_(LocalEvent.NEXT);

    }

    private void doInit() {
        step = 0;
        hastry = 0;
    }

    private void doWrite() {
        // A new subject per chunk; WRITE_TIMEOUT is 2000 ms.
        subject = b_2.h( LocalEvent.START );

        subject.e()
                .q( WRITE_TIMEOUT, TimeUnit.MILLISECONDS )
                .b( new b.d.c<LocalEvent>() {
                    @Override
                    public void call(LocalEvent localEvent) {
                        l0.write();
                    }
                }, new b.d.c<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        c.a().e(new EventWrite.L1WriteFail());
                    }
                });
    }

}
