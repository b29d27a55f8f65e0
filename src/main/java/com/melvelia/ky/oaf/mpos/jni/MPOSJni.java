/*
 * Singleton bridge between the EMV library's EventBus events and the card API. APDU and IC-track
 * requests arrive on background threads and become CardAPI calls. The ApduResult and IcTrackInfo
 * replies are posted back as ApduRecv and IcTrackResponse. Handlers fire only between init and
 * uninit, which register and unregister the singleton. The library side uses hex strings and the
 * card side uses byte arrays.
 */
package com.melvelia.ky.oaf.mpos.jni;

import rx.subjects.Subject;

import com.melvelia.ky.common.ByteUtils;
import com.melvelia.ky.common.LogUtils;
import com.melvelia.ky.libpboc.Status;
import com.melvelia.ky.libpboc.fetchdata.ApduRecv;
import com.melvelia.ky.libpboc.fetchdata.ApduSend;
import com.melvelia.ky.libpboc.fetchdata.IcTrackRequest;
import com.melvelia.ky.libpboc.fetchdata.IcTrackResponse;
import com.melvelia.ky.oaf.apiv2.APIProxy;
import com.melvelia.ky.oaf.apiv2.RequestCardInterface;
import com.melvelia.ky.oaf.card.ApduResult;
import com.melvelia.ky.oaf.card.IcTrackInfo;
import com.melvelia.ky.oaf.mpos.CardAPI;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

public class MPOSJni
{
    // 建立与IC卡的连接
    public static String jniICATRResponseData = "";
    // 与IC卡交互IC数据
    public static String jniICApduResponseData = "";

    public static Subject<LocalEvent, LocalEvent> subject;

    /**
     * Created during class initialisation, before the static block below runs, so the
     * constructor's APIProxy.getCard() call happens before the native libraries are loaded.
     */
    private static MPOSJni ourInstance = new MPOSJni();
    private RequestCardInterface cardInterface;

    static {
        // If a library is missing, loadLibrary throws UnsatisfiedLinkError and the class fails to
        // initialise.
        System.loadLibrary("emvandroid");
        System.loadLibrary("sdkmpos");
        System.loadLibrary("btreader");
    }

    /**
     *  Local Events
     */
    private enum LocalEvent {
        OK,
        FAIL,
        END
    }

    private MPOSJni()
    {
        // The handlers cast this to CardAPI, so any other implementation would raise
        // ClassCastException.
        cardInterface = APIProxy.getCard();
    }

    public static MPOSJni getInstance()
    {
        return ourInstance;
    }

    public void init(){
        if (!EventBus.getDefault().isRegistered(getInstance())) {
            EventBus.getDefault().register(getInstance());
        }
    }

    public void uninit(){
        if (EventBus.getDefault().isRegistered(getInstance())) {
            EventBus.getDefault().unregister(getInstance());
        }
    }

    // 发送命令给终端
    public void onEventBackgroundThread(ApduSend apduSend)
    {
        // The APDU is split into its first two bytes and the rest, e.g. hex 00A4040002 gives head
        // 00 A4 and content 04 00 02. The input needs at least two bytes, or copyOfRange throws.
        LogUtils.debug("MPOSJni ApduSend");

        // 将String转换为ByteArray
        byte[] apduSendData = ByteUtils.hexString2ByteArray(apduSend.getApduData());

        //取得前两个字节
        byte[] bHead = Arrays.copyOf(apduSendData, 2);

        // Content
        byte[] bContent = Arrays.copyOfRange(apduSendData, 2, apduSendData.length);

        ((CardAPI) cardInterface).requestSendApduEx(0, bContent, bContent.length, bHead, bHead.length);
    }

    // APDU结果
    public void onEventBackgroundThread(ApduResult apduResult)
    {
        if(apduResult.hasSuccess())
        {
            LogUtils.debug("APDU OK.");

            ApduRecv apduRecv = new ApduRecv(ByteUtils.byteArray2HexString(apduResult.getRespondData()));

            EventBus.getDefault().post(apduRecv);
        }
        else
        {
            LogUtils.debug("APDU FAIL.");

            // A failure carries only Status.ERROR and no data.
            EventBus.getDefault().post(new ApduRecv(Status.ERROR));
        }
    }

    // 请求IC卡磁道数据
    public void onEventBackgroundThread(IcTrackRequest icTrackRequest)
    {
        LogUtils.debug("MPOSJni IcTrackRequest");

        ((CardAPI)cardInterface).requestIcTrack();
    }

    // 返回IC卡数据
    public void onEventBackgroundThread(IcTrackInfo icTrackInfo)
    {
        if(icTrackInfo.hasSuccess())
        {
            IcTrackResponse icTrackResponse = new IcTrackResponse(icTrackInfo.getTrack());
            LogUtils.debug("IcTrackRequest sucess");

            // A track of 0000 is reported as an error even though the card call succeeded.
            if(icTrackResponse.getRespondData().equals("0000"))
            {
                EventBus.getDefault().post(new IcTrackResponse(Status.ERROR));
            }
            else
            {
                EventBus.getDefault().post(icTrackResponse);
            }
        }
        else
        {
            LogUtils.debug("IcTrackRequest Fail");
            EventBus.getDefault().post(new IcTrackResponse(Status.ERROR));
        }
    }
}
