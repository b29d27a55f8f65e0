/*
 * Bridges card-reader requests from the native payment libraries to the card API over the default
 * EventBus, and turns the card API's results back into events. ApduSend and IcTrackRequest events
 * are forwarded as calls on the card interface. The ApduResult and IcTrackInfo events that come
 * back are reposted as ApduRecv or IcTrackResponse, or as Status.ERROR on failure. The handlers
 * run only between init and uninit, while the singleton is registered with the bus.
 */
package com.melvelia.oaf.mpos.jni;

import events.subjects.EventSubject;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.LogUtils;
import com.melvelia.libpboc.Status;
import com.melvelia.libpboc.fetchdata.ApduRecv;
import com.melvelia.libpboc.fetchdata.ApduSend;
import com.melvelia.libpboc.fetchdata.IcTrackRequest;
import com.melvelia.libpboc.fetchdata.IcTrackResponse;
import com.melvelia.oaf.apiv2.APIProxy;
import com.melvelia.oaf.apiv2.RequestCardInterface;
import com.melvelia.oaf.card.ApduResult;
import com.melvelia.oaf.card.IcTrackInfo;
import com.melvelia.oaf.mpos.CardAPI;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

/**
 * A single eager instance is used, so every EventBus registration refers to the same object.
 */
public class MPOSJni {

    private enum LocalEvent {
        OK,
        FAIL,
        END
    }

    public static EventSubject<LocalEvent> subject;

    public static String jniICApduResponseData = "";
    public static String jniICATRResponseData = "";

    static {
        // The three native libraries load once, when the class is first initialised, before any
        // instance exists.
        System.loadLibrary("emvandroid");
        System.loadLibrary("sdkmpos");
        System.loadLibrary("btreader");
    }

    private static MPOSJni ourInstance = new MPOSJni();

    /**
     * The card interface is fetched once, when the singleton is built, and is later cast to
     * CardAPI, so it must be a CardAPI.
     */
    private RequestCardInterface cardInterface = APIProxy.getCard();

    public static MPOSJni getInstance() {
        return ourInstance;
    }

    private MPOSJni() {
    }

    /**
     * The isRegistered check makes repeated init calls harmless, since EventBus rejects a second
     * registration of the same subscriber.
     */
    public void init() {
        if (!EventBus.getDefault().isRegistered(ourInstance)) {
            EventBus.getDefault().register(ourInstance);
        }
    }

    public void uninit() {
        if (EventBus.getDefault().isRegistered(ourInstance)) {
            EventBus.getDefault().unregister(ourInstance);
        }
    }

    /**
     * Under the onEventBackgroundThread naming, EventBus runs this off the main thread.
     */
    public void onEventBackgroundThread(ApduSend resp) {
        LogUtils.debug("MPOSJni ApduSend");
        // The decoded hex must be at least two bytes, or copyOfRange throws; for example
        // "AABBCCDD" splits into {AA,BB} as the response-code bytes and {CC,DD} as the APDU body.
        byte[] data = ByteUtils.hexString2ByteArray(resp.getApduData());
        byte[] responseCodeData = Arrays.copyOf(data, 2);
        byte[] apduData = Arrays.copyOfRange(data, 2, data.length);

        ((CardAPI) cardInterface).requestSendApduEx(0,apduData,apduData.length,responseCodeData,responseCodeData.length);
    }

    public void onEventBackgroundThread(ApduResult res){

        // A failed APDU still posts an ApduRecv, so the waiting side always gets a reply.
        if (res.hasSuccess()) {
                LogUtils.debug("APDU OK.");
                EventBus.getDefault().post(new ApduRecv(ByteUtils.byteArray2HexString(res.getRespondData())));
        } else {
            LogUtils.debug("APDU FAIL.");
            EventBus.getDefault().post(new ApduRecv(Status.ERROR));
        }
    }

    public void onEventBackgroundThread(IcTrackRequest resp) {
        LogUtils.debug("MPOSJni IcTrackRequest");
        ((CardAPI) cardInterface).requestIcTrack();
    }

    public void onEventBackgroundThread(IcTrackInfo res) {
        if (res.hasSuccess()) {
            // The track is wrapped first so its response data can be checked before posting.
            IcTrackResponse icTrackResponse = new IcTrackResponse(res.getTrack());
            LogUtils.debug("IcTrackRequest sucess");
            // Response data of "0000" is reported as an error even though the read succeeded.
            if(icTrackResponse.getRespondData().equals("0000")){
                EventBus.getDefault().post(new IcTrackResponse(Status.ERROR));
            }else{
                EventBus.getDefault().post(icTrackResponse);
            }
        } else {
            LogUtils.debug("IcTrackRequest Fail");
            EventBus.getDefault().post(new IcTrackResponse(Status.ERROR));
        }
    }

}
