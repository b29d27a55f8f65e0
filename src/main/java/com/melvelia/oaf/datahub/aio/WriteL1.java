/*
 * Drives one write through the current WriteL0 with a time limit and a try count. write resets the
 * counters, stages the data in the WriteL0 and calls doWrite. doWrite builds a new subject and
 * passes two callbacks to a chain with a 2000 ms limit: one calls writeL0.write, the other hands
 * L1WriteFail to c.a().e. An L0WriteDone completes the subject and passes on L1WriteDone. An
 * L0WriteFail emits NEXT, or on the third failure a RuntimeException.
 */
package com.melvelia.oaf.datahub.aio;

import b.k.b_2;

import com.melvelia.org.scf4a.EventWrite;

import de.greenrobot.event.c;

import java.util.concurrent.TimeUnit;

public class WriteL1 {

    public static int prefix = 1;
    private static final long WRITE_TIMEOUT = 2 * 1000l;
    /**
     * Reaching this many L0WriteFail events since the last write raises the error instead of
     * emitting NEXT.
     */
    private static final int TRY_TIMES = 3;
    private WriteL0 writeL0;
    private int hastry;
    private b_2<LocalEvent> subject;
    private int step;


    public WriteL1() {
        subject = b_2.h(LocalEvent.START);
    }

    public void setL0(WriteL0 writeL0) {
        this.writeL0 = writeL0;
    }

    public void write(byte[] data) {
        doInit();
        // setL0 must have been called first; the data is staged before doWrite triggers the write.
        writeL0.setData(data);
        doWrite();
    }


    public void onEventBackgroundThread(EventWrite.L0WriteDone l0WriteDone) {
        subject.a();
        c.a().e(new EventWrite.L1WriteDone());
    }

    public void onEventBackgroundThread(EventWrite.L0WriteFail l0WriteFail) {
        // Example: failures 1 and 2 emit NEXT, and failure 3 passes a RuntimeException.
        hastry++;
        if (hastry >= TRY_TIMES) {
            subject.a_(new RuntimeException("had tried " + TRY_TIMES + " times"));
        } else {
            subject.a_(LocalEvent.NEXT);
        }
    }



    private void doInit() {
        step = 0;
        hastry = 0;
    }

    private void doWrite() {
        // Replaced on each write, so the handlers above act only on the latest write's subject.
        subject = b_2.h(LocalEvent.START);
        subject.e().q(WRITE_TIMEOUT, TimeUnit.MILLISECONDS).b(new b.d.c<LocalEvent>() {
            @Override
            public void call(LocalEvent localEvent) {
                writeL0.write();
            }
        }, new b.d.c<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                c.a().e(new EventWrite.L1WriteFail());
            }
        });

    }


    private enum LocalEvent {
        START, NEXT
    }
}
