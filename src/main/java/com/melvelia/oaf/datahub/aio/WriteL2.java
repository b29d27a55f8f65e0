/*
 * Splits one payload into slices of L1_PACK_SIZE bytes and writes them to the WriteL1 one at a
 * time, sending the next slice only after an L1WriteDone event. A Data2Write event resets offset
 * and count, replaces the subject and starts a new run. CancelWrite, L1WriteFail and L1WriteDone
 * all act on whichever subject is current. The callbacks set up in write post L2WriteDone with the
 * stored type on completion, and L2WriteFail on any error except OperationCanceledException.
 */
package com.melvelia.oaf.datahub.aio;

import android.accounts.OperationCanceledException;

import b.d.c;
import b.k.b_2;

import com.melvelia.org.scf4a.EventWrite;

import java.util.Arrays;

/**
 * 目前主要是做请求的排程
 * 由于要收Notify所以需要有类似状态机的等候与通知，这里用RX来做
 */
public class WriteL2 {

    private b_2<LocalEvent> subject;
    private byte[] data;
    public static int prefix = 2;

    public static int L1_PACK_SIZE = 20;
    private WriteL1 l1;
    private int count;
    private int step;
    private int offset;
    private EventWrite.TYPE type;

    public void setL1(WriteL1 l1) {
        this.l1 = l1;
    }

    /**
     * The size is static, so this switch changes the slice size for every WriteL2 instance,
     * including any run already in progress.
     */
    public void setConnectionType(boolean isBle5) {
        if (isBle5) {
            L1_PACK_SIZE = 20;
        } else {
            L1_PACK_SIZE = 270;
        }
    }

    public WriteL2() {
        subject = b_2.h(LocalEvent.START);
        count = 0;
        offset = 0;
    }

    private void doInit() {
        step = 0;
        count = 0;
        offset = 0;
    }

    private void doWrite() {

        // The end index is clamped to data.length: with 45 bytes and size 20 the slices are 0–20,
        // 20–40 and 40–45.
        int sz = (offset + L1_PACK_SIZE) > data.length ? data.length : offset + L1_PACK_SIZE;
        byte[] obj = Arrays.copyOfRange(data, offset, sz);
        l1.write(obj);
    }

    private void write(byte[] data) {
        //先 clear 上次的
        subject.a_(new OperationCanceledException("Data2Write"));
        doInit();

        this.data = data;
        //重新实例化一个
        subject = b_2.h(LocalEvent.START);
        subject.e().b(new c<LocalEvent>() {
            @Override
            public void call(LocalEvent localEvent) {
                doWrite();
            }
        }, new c<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Cancellation, raised by a new write or by CancelWrite, ends the old run without
                // posting a failure event.
                if (throwable instanceof OperationCanceledException) return;
                de.greenrobot.event.c.a().e(new EventWrite.L2WriteFail());
            }
        }, new b.d.b_2() {
            @Override
            public void call() {
                de.greenrobot.event.c.a().e(new EventWrite.L2WriteDone(type));
            }
        });
    }

    public void onEventBackgroundThread(EventWrite.Data2Write d) {
        type = d.type;
        write(d.data);
    }

    public void onEventBackgroundThread(EventWrite.CancelWrite c) {
        subject.a_(new OperationCanceledException("CancelWrite"));
    }

    public void onEventBackgroundThread(EventWrite.L1WriteDone resp) {
        if (subject.M() || subject.L()) return;
        // With 45 bytes and size 20, after the third slice offset is 40 and 40+20 >= 45, so the
        // run completes instead of advancing.
        if (offset + WriteL2.L1_PACK_SIZE >= data.length) {
            subject.a();
        } else {
            count++;
            offset += WriteL2.L1_PACK_SIZE;
            subject.a_(LocalEvent.NEXT);
        }
    }

    public void onEventBackgroundThread(EventWrite.L1WriteFail resp) {
        subject.a_(new RuntimeException("L1WriteFail"));
    }

    private enum LocalEvent {
        START, NEXT
    }
}
