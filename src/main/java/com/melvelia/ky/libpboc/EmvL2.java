/*
 * Declares native EMV/PBOC kernel entry points alongside jni-prefixed Java methods that return
 * decimal status strings. PIN entry is a round trip over EventBus: jniInputPwd posts an
 * InputPwdInfo and blocks, and a background-thread InputPwdResult handler wakes it through the
 * shared subject. init must run first so the handler is registered, and uninit removes it.
 */
package com.melvelia.ky.libpboc;

import rx.observables.ConnectableObservable;
import rx.subjects.PublishSubject;

import com.melvelia.ky.common.LogUtils;
import com.melvelia.ky.libpboc.callback.InputPwdInfo;
import com.melvelia.ky.libpboc.callback.InputPwdResult;
import com.melvelia.ky.libpboc.fetchdata.FetchDataDeal;

import de.greenrobot.event.EventBus;

public class EmvL2 {

    /**
     * Set only while jniInputPwd waits, and null means no prompt is pending. volatile lets the
     * background handler see the new subject.
     */
    private volatile static PublishSubject<LocalEvent> subject;


    /**
     * Last result string, shared by all methods: the PIN handler writes 0 for bypass or 1
     * otherwise, and jniInputPwd returns it on OK.
     */
    private static String jniResponseData = "";
    private static EmvL2 ourInstance = new EmvL2();

    public static EmvL2 getInstance() {
        return ourInstance;
    }

    private EmvL2() {
    }

    public void init() {
        EventBus.getDefault().register(this);
        FetchDataDeal.getInstance().init();
    }

    public void uninit() {
        EventBus.getDefault().unregister(this);
        FetchDataDeal.getInstance().uninit();
    }


    public String jniSelApp(byte[] appIdList) {
        LogUtils.debug("call jniSelApp");
        // Also overwrites the shared response, so a later read sees 1.
        jniResponseData = String.valueOf(1);
        return jniResponseData;
    }

    /**
     * Posts an {@link InputPwdInfo} event and blocks until the matching
     * {@link InputPwdResult} arrives on the event bus.
     */
    public String jniInputPwd(String amount, int pinTryCount, int iccEncryptWay) {
        LogUtils.debug("call jniInputPwd");
        if (EventBus.getDefault().hasSubscriberForEvent(InputPwdInfo.class)) {
            InputPwdInfo info = new InputPwdInfo();
            info.setAmount(amount);
            info.setPinTryCount(pinTryCount);
            info.setIccEncryptWay(iccEncryptWay);
            // A fresh subject for each prompt. It must be assigned before posting, or the handler
            // would find null and drop the result.
            subject = PublishSubject.create();
            // replay after first() buffers the single outcome from connect() on, so a result that
            // arrives before toBlocking subscribes is not lost.
            ConnectableObservable<LocalEvent> pending = subject.first().replay();
            pending.connect();
            EventBus.getDefault().post(info);
            // Blocks the calling thread with no timeout. If the subject completes without a value,
            // the default FAIL is used.
            LocalEvent localEvent = pending.toBlocking().firstOrDefault(LocalEvent.FAIL);
            // Cleared so that late results are ignored.
            subject = null;
            LogUtils.debug("jniInputPwd ret {}", localEvent);
            switch (localEvent) {
                case OK:
                    // A successful bypass returns "0", and success without bypass returns "1".
                    return "" + jniResponseData;
                case FAIL:
                    return "-1";
                case END:
                default:
                    return "-1";
            }
        } else {
            LogUtils.error("no subscriber for InputPwdInfo.class");
            return "-1";
        }
    }

    /**
     * EventBus calls this on a background thread, so it never runs on the thread blocked in
     * jniInputPwd.
     */
    public void onEventBackgroundThread(InputPwdResult result) {
        // A result that arrives with no prompt pending is ignored.
        // read once: the waiting caller clears subject as soon as it is signalled
        PublishSubject<LocalEvent> waiting = subject;
        if (waiting == null) {
            return;
        }
        LogUtils.debug("InputPwdResult status {},isBypass {}", result.hasSuccess(), result.isBypass());
        // Written before onNext, so the woken caller reads the matching value.
        jniResponseData = result.isBypass() ? "0" : "1";
        waiting.onNext(result.hasSuccess() ? LocalEvent.OK : LocalEvent.FAIL);
        waiting.onCompleted();
    }

    public String jniTRiskManage(String riskInfo, String riskReson) {
        LogUtils.debug("call jniTRiskManage");
        jniResponseData = String.valueOf(0);
        return jniResponseData;
    }

    public String jniCerVerify(String iccInf, String track2Inf) {
        return String.valueOf(1);
    }

    public String jniConfirmCardNo(String iccInf) {
        return String.valueOf(1);
    }

    /**
     * Declared native, so each call goes through JNI to a library that must be loaded before use.
     */
    public static native int DealPlainTrack(byte[] keyIndex, int direct, byte encrypt, byte[] track, byte[] trackLen, boolean isTransflow);

    public static native int setIccConfigTLV(byte[] tCfgTlv, byte[] ASXConfig, int nLen);

    public static native int setAid(byte[] tAid, int nLen);

    public static native int setCapk(byte[] tCapk, int nLen);

    public static native void delAllAid();

    public static native void delAllCapk();

    public static native int setTerminalAttribute(byte[] tData, int nTLVSize);

    public static native byte[] getIccReadTLV(byte[] pData, boolean bFormat);

    public static native int transFlow1(byte[] pData, int nLen, boolean ForceOnline);

    public static native byte[] secondAuthorize(byte[] pData, int nLen);

    public static native byte[] startPBOC(byte[] pData, int pLen, boolean isAsy, byte[] cvResult);

    public static native void setAppId(String iccAppId);

    public static native byte[] readEcLog(boolean bLoadKey);

    public static native void clearLog();//清除日志

    /**
     * Outcome handed from the result handler to the blocked caller. The handler emits only OK or
     * FAIL.
     */
    private enum LocalEvent {
        OK,
        FAIL,
        END
    };
}
