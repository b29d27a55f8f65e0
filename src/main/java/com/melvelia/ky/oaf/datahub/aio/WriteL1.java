/*
 * Middle write layer: sends one packet through the current WriteL0 and retries it on failure.
 * write() resets the retry count, stages the data and creates a fresh BehaviorSubject whose START
 * value triggers l0.write() immediately. Each L0WriteFail emits NEXT for another attempt until the
 * third failure. L0WriteDone completes the subject and posts L1WriteDone. A subject error, or no
 * event within 2 s, posts L1WriteFail.
 */
package com.melvelia.ky.oaf.datahub.aio;

import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

import com.melvelia.ky.org.scf4a.EventWrite;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

public class WriteL1 {
    public static int prefix = 1;

    private static final long WRITE_TIMEOUT = 2000L;//2s
    private static final int TRY_TIMES = 3;
    private int hastry;

    private enum LocalEvent { START, NEXT }
    private WriteL0 l0;
    private int step;
    private BehaviorSubject<LocalEvent> subject = BehaviorSubject.create( LocalEvent.START);

    public void setL0( WriteL0 l0 ) {
        this.l0 = l0;
    }

    public void write( byte[] data ) {
        doInit();
        l0.setData(data);

        doWrite();
    }

    public void onEventBackgroundThread( EventWrite.L0WriteDone l0done ) {
        subject.onCompleted();
        EventBus.getDefault().post(new EventWrite.L1WriteDone());
    }

    public void onEventBackgroundThread( EventWrite.L0WriteFail l0fail ) {
        hastry++;
        // Example: failures one and two emit NEXT and retry; the third sets hastry to 3 and
        // errors, so at most three attempts are made.
        if ( hastry>=TRY_TIMES )
            subject.onError(new RuntimeException("had tried 3 times") );
        else
            subject.onNext(LocalEvent.NEXT);

    }

    private void doInit() {
        step = 0;
        hastry = 0;
    }

    private void doWrite() {
        subject = BehaviorSubject.create( LocalEvent.START );

        // timeout restarts after each emission, so every attempt has its own 2 s to succeed or
        // fail.
        subject.asObservable()
                .timeout( WRITE_TIMEOUT, TimeUnit.MILLISECONDS )
                .subscribe( new Action1<LocalEvent>() {
                    @Override
                    public void call(LocalEvent localEvent) {
                        l0.write();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        EventBus.getDefault().post(new EventWrite.L1WriteFail());
                    }
                });
    }

}
