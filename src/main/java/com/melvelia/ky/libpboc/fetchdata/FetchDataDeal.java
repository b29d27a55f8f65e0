/*
 * Turns an EventBus round trip into a blocking call that returns a string. jniApduIC posts an
 * ApduSend and jniIcTrack posts an IcTrackRequest, and each then waits up to ten seconds on a
 * shared static subject. The matching onEventBackgroundThread handler stores the reply text in
 * responseData and signals OK or FAIL through that subject. init must run first, or no reply
 * reaches the handlers. Both calls return the reply text on OK, and "-1" on failure, on timeout,
 * when no one listens, or when an APDU is empty.
 */
package com.melvelia.ky.libpboc.fetchdata;

import android.text.TextUtils;

import rx.observables.ConnectableObservable;
import rx.subjects.PublishSubject;

import com.melvelia.ky.common.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

public class FetchDataDeal {

    /**
     * Created once when the class loads; init and uninit register and unregister this same
     * instance.
     */
    private static FetchDataDeal ourInstance = new FetchDataDeal();

    private FetchDataDeal() {}

    public static FetchDataDeal getInstance() {
        return ourInstance;
    }

    public void init() {
        EventBus.getDefault().register(ourInstance);
    }

    public void uninit() {
        EventBus.getDefault().unregister(ourInstance);
    }

    private enum LocalEvent {
        OK, FAIL, END
    }

    /**
     * Holds only the pending request of the latest call and is null when nothing waits, so the
     * handlers drop any stray reply.
     */
    private static PublishSubject<LocalEvent> subject;
    /**
     * Shared by both request kinds. A handler writes it before signalling, so the woken caller
     * reads the reply just stored.
     */
    private static String responseData = "";

    public String jniApduIC(String apduData) {
        LogUtils.debug("------------call jniApduIC start---------------\n{}", apduData, new Object[0]);
        if (TextUtils.isEmpty(apduData)) {
            return "-1";
        }
        // Returns at once instead of waiting the full ten seconds when nobody listens for the
        // request.
        if (!EventBus.getDefault().hasSubscriberForEvent(ApduSend.class)) {
            LogUtils.error("no subscriber for ApduSend.class");
            return "-1";
        }
        subject = PublishSubject.create();
        ConnectableObservable<LocalEvent> reply = subject.first().replay();
        // Connected before posting, so a reply delivered before the blocking wait begins is
        // replayed rather than lost.
        reply.connect();
        EventBus.getDefault().post(new ApduSend(apduData));
        // wait up to 10 seconds for the ApduRecv reply, FAIL on timeout
        LocalEvent end = reply.take(10L, TimeUnit.SECONDS).toBlocking().firstOrDefault(LocalEvent.FAIL);
        subject = null;
        LogUtils.debug("------------return jniApduIC end---------------{}", end);
        switch (end) {
            case OK:
                // If the reply text was null, this returns the four-letter string null.
                return "" + responseData;
            case FAIL:
            default:
                return "-1";
        }
    }

    public void onEventBackgroundThread(ApduRecv event) {
        // read once: the waiting caller clears or replaces subject as soon as it is signalled
        PublishSubject<LocalEvent> waiting = subject;
        if (waiting == null) {
            return;
        }
        LogUtils.debug("ApduRecv status {}", event.hasSuccess());
        responseData = event.getRespondData();
        LogUtils.debug("ApduRecv {}", responseData, new Object[0]);
        // Signals OK or FAIL from the reply's Status. On FAIL the caller returns "-1" even though
        // responseData was already updated.
        waiting.onNext(event.hasSuccess() ? LocalEvent.OK : LocalEvent.FAIL);
        waiting.onCompleted();
    }


    public String jniIcTrack() {
        LogUtils.debug("------------call jniIcTrack start---------------");
        if (!EventBus.getDefault().hasSubscriberForEvent(IcTrackRequest.class)) {
            LogUtils.error("no subscriber for IcTrackRequest.class");
            return "-1";
        }
        subject = PublishSubject.create();
        ConnectableObservable<LocalEvent> reply = subject.first().replay();
        reply.connect();
        EventBus.getDefault().post(new IcTrackRequest());
        // wait up to 10 seconds for the IcTrackResponse reply, FAIL on timeout
        LocalEvent end = reply.take(10L, TimeUnit.SECONDS).toBlocking().firstOrDefault(LocalEvent.FAIL);
        subject = null;
        LogUtils.debug("------------return jniIcTrack end---------------{}", end);
        switch (end) {
            case OK:
                return "" + responseData;
            case FAIL:
            default:
                return "-1";
        }
    }

    public void onEventBackgroundThread(IcTrackResponse event) {
        // read once: the waiting caller clears or replaces subject as soon as it is signalled
        PublishSubject<LocalEvent> waiting = subject;
        if (waiting == null) {
            return;
        }
        LogUtils.debug("IcTrackResponse status {}", event.hasSuccess());
        responseData = event.getRespondData();
        // Logs only the length of the track data, 0 for null, and not its content.
        LogUtils.debug("IcTrackResponse length {}", responseData == null ? 0 : responseData.length());
        waiting.onNext(event.hasSuccess() ? LocalEvent.OK : LocalEvent.FAIL);
        waiting.onCompleted();
    }

}
