/*
 * Turns an asynchronous request and reply into a blocking call that returns a string. jniApduIC
 * and jniIcTrack each put a new subject in the shared static field, hand a request object to
 * c.a().e, then block on that subject with a 10-second limit. The matching onEventBackgroundThread
 * handler copies the reply data into the static responseData and completes the subject with OK or
 * FAIL. The waiting call then returns that data or "-1". init and uninit pass the single instance
 * to c.a().a and c.a().d.
 */
package com.melvelia.libpboc.fetchdata;

import android.text.TextUtils;

import b.k.a_2;

import com.melvelia.common.LogUtils;

import de.greenrobot.event.c;

import java.util.concurrent.TimeUnit;

/**
 * 接收fetchdata下发的APDU指令
 */
public class FetchDataDeal {
    private static FetchDataDeal ourInstance = new FetchDataDeal();
    /**
     * Holds the data from the latest reply; the request methods read it only when the wait ends
     * with OK.
     */
    private static String responseData = "";
    /**
     * Set by a request method just before its request goes out and cleared when the wait ends; a
     * handler that finds it null drops the reply, so a reply arriving after the wait is ignored.
     */
    private static volatile a_2<LocalEvent> subject;

    public static FetchDataDeal getInstance() {
        return ourInstance;
    }

    public void init() {
        c.a().a(ourInstance);
    }

    public void uninit() {
        c.a().d(ourInstance);
    }

    private FetchDataDeal() {}

    /**
     * fetchdata调用这个方法处理APDU
     */
    public String jniApduIC(String apduIn) {
        LogUtils.debug("------------call jniApduIC start---------------\n{}", apduIn);
        // Null or empty input sends nothing and yields "-1".
        if (TextUtils.isEmpty(apduIn)) {
            return "-1";
        }
        // When c.a().c reports false for ApduSend, nothing is sent and the method falls through to
        // the final "-1".
        if (c.a().c(ApduSend.class)) {
            // Made before the request is handed off so the handler already sees a non-null subject
            // if the reply comes at once.
            subject = a_2.H();
            c.a().e(new ApduSend(apduIn));
            // Blocks the calling thread; the chain gets a 10-second limit and LocalEvent.FAIL, and
            // a FAIL result becomes "-1".
            LocalEvent event = subject.x().k(10, TimeUnit.SECONDS).D().a(LocalEvent.FAIL);
            // Cleared so a reply arriving after the wait is dropped by the handler's null check.
            subject = null;
            LogUtils.debug("------------return jniApduIC end---------------{}", event);
            switch (event) {
                case OK:
                    // Concatenating with "" turns a null responseData into the string "null".
                    return "" + responseData;
                case FAIL:
                    return "-1";
            }
        } else {
            LogUtils.error("no subscriber for ApduSend.class");
        }
        return "-1";
    }

    public void onEventBackgroundThread(ApduRecv apduRecv) {
        // Reads the volatile field once so the null check and both calls use the same object even
        // if a request method clears the field meanwhile.
        a_2<LocalEvent> subject = FetchDataDeal.subject;
        if (subject == null) return;
        LogUtils.debug("ApduRecv status {}", apduRecv.hasSuccess());
        // Written before the subject is completed, so the waiting method reads this reply's data.
        responseData = apduRecv.getRespondData();

        LogUtils.debug("ApduRecv {}", responseData);
        subject.a_(apduRecv.hasSuccess() ? LocalEvent.OK : LocalEvent.FAIL);
        subject.a();
    }

    /**
     * Same exchange as jniApduIC, but with an IcTrackRequest that takes no input, so there is no
     * empty-input check.
     */
    public String jniIcTrack() {
        LogUtils.debug("------------call jniIcTrack start---------------");
        if (c.a().c(IcTrackRequest.class)) {
            subject = a_2.H();
            c.a().e(new IcTrackRequest());
            LocalEvent event = subject.x().k(10, TimeUnit.SECONDS).D().a(LocalEvent.FAIL);
            subject = null;
            LogUtils.debug("------------return jniIcTrack end---------------{}", event);
            switch (event) {
                case OK:
                    return "" + responseData;
                case FAIL:
                    return "-1";
            }
        } else {
            LogUtils.error("no subscriber for IcTrackRequest.class");
        }
        return "-1";
    }

    public void onEventBackgroundThread(IcTrackResponse recv) {
        a_2<LocalEvent> subject = FetchDataDeal.subject;
        if (subject == null) return;
        LogUtils.debug("IcTrackResponse status {}", recv.hasSuccess());
        responseData = recv.getRespondData();

        LogUtils.debug("IcTrackResponse {}", responseData);
        subject.a_(recv.hasSuccess() ? LocalEvent.OK : LocalEvent.FAIL);
        subject.a();
    }

    private enum LocalEvent {
        OK, FAIL, END
    }
}
