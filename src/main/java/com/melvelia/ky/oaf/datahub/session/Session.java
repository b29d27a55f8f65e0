/*
 * Runs one device request at a time from a queue. Each request is framed and posted for writing
 * over the EventBus; the session then waits for a matching ACK frame, then a data frame, answers
 * with its own ACK and posts a RespondData carrying the reply. The current attempt's progress is a
 * BehaviorSubject of LocalEvent values whose subscriber feeds doNext. Its completion posts the
 * stored reply and starts the next queued request, while an overall timeout posts an empty
 * RespondData. An ACK timeout, an ACK error status or a write failure resends the request, with at
 * most three attempts, and a frame number pid from 0 to 255 ties each request to the frames that
 * answer it.
 */
package com.melvelia.ky.oaf.datahub.session;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import com.melvelia.ky.common.ByteUtils;
import com.melvelia.ky.common.LogUtils;
import com.melvelia.ky.oaf.datahub.aio.RSSI;
import com.melvelia.ky.oaf.datahub.protocol.PackageUtils;
import com.melvelia.ky.oaf.datahub.protocol.RequestData;
import com.melvelia.ky.oaf.datahub.protocol.RespondData;
import com.melvelia.ky.org.scf4a.EventRSSI;
import com.melvelia.ky.org.scf4a.EventRead;
import com.melvelia.ky.org.scf4a.EventWrite;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Session {
    /**
     * Builds request and ACK frames and parses replies; it must be set before the first request,
     * because doNext and the L1ReadDone handler call it.
     */
    private PackageUtils packageUtils;
    /**
     * Applied with TimeUnit.SECONDS, so a session re-created for a late data frame waits 30
     * seconds.
     */
    private final int SESSION_TIMEOUT_MS = 30; //会话超时，单位秒
    /**
     * Reassigned for each request in processHead from the request's instruction timeout.
     */
    private int REQUEST_ACK_TIMEOUT_MS = 2000; //读取包 ACK 超时 ms
    private final int TRY_TIMES = 3; //最大尝试次数
    /**
     * Attempts made for the current request. It is set to TRY_TIMES after a good ACK, so any later
     * doProcess call takes the failure branch instead of resending.
     */
    private int has_try_send; //已经尝试的次数
    /**
     * Pending requests, taken in arrival order by processHead.
     */
    private LinkedList<RequestData> fifo;
    /**
     * Cleared when the queue runs empty or by reSetMpos, which lets the next incoming request
     * start at once.
     */
    private volatile boolean processing;
    private byte[] instruction = new byte[]{}; // 指令
    private byte[] params = new byte[]{}; // 参数
    /**
     * Reply payload captured from a verified data frame; doInit empties it, so a request that ends
     * without data posts an empty array.
     */
    private byte[] respond; // 返回的数据
    private byte[] respondcode; // 返回的码
    /**
     * Incremented for each finished data write and decremented for each matching ACK.
     */
    private int request_reentered; //请求过的次数
    /**
     * ACK timer for one attempt; it is completed when a matching ACK arrives, so its timeout never
     * fires.
     */
    private PublishSubject<LocalEvent> receive_ack_timeout = PublishSubject.create();
    /**
     * State of the current attempt, replaced on each attempt.
     */
    private BehaviorSubject<LocalEvent> subject;
    /**
     * Send counter shown only in the log line.
     */
    private int step;
    /**
     * Frame number of the current request, kept between 0 and 255 by addPid.
     */
    private int pid = 0;
    /**
     * Overall time limit in ms for one attempt.
     */
    private int insovertime; //指令命令超时的时间
    /**
     * Pending 200 ms resend scheduled after a write failure; it is unsubscribed when a good ACK
     * arrives.
     */
    private Subscription subscription; //rx
    /**
     * Holds the moment WAIT_ACK was entered; in WAIT_DATA, when an RSSI source is set, it becomes
     * the elapsed ACK time.
     */
    private long ack_time; //ACK 用时的时间 ms
    private long data_time; //数据 用时的时间 ms

    /**
     * Optional; when set, reaching WAIT_DATA triggers an RSSI read.
     */
    private RSSI rssi;

    public void setRssi(RSSI rssi) {
        this.rssi = rssi;
    }

    /**
     * States pushed into subject. doNext acts on every state except WAIT_ACK_ERROR, which it only
     * logs.
     */
    private enum LocalEvent{
        START,                //开始
        WAIT_ACK,  //等待 ACK
        WAIT_DATA,  //等待数据
        WAIT_ACK_ERROR,
        SEND_ACK_ERROR,
        SEND_ACK,  //正向发送 ACK
    }
    public Session() {
        fifo = new LinkedList<>();
    }

    public void setPackageUtils(PackageUtils packageUtils) {
        this.packageUtils = packageUtils;
    }

    /**
     * Queues the request and starts it only when nothing is in flight; subject is null only before
     * the first request ever runs.
     */
    public synchronized void onEventBackgroundThread(RequestData event){
        fifo.add(event);
        // 空闲时开始处理队列
        if (null == subject || !processing){
            processHead();
        }
    }

    /**
     * Takes the next request, clears per-request state with doInit before copying in the new
     * fields, derives the ACK timeout and sends the first attempt. An empty queue just marks the
     * session idle.
     */
    private synchronized void processHead() {
        RequestData requestData = fifo.poll();
        if (null == requestData){
            processing = false;
            return;
        }
        processing = true;
        doInit();

        instruction = requestData.getInstruction();
        params = requestData.getParams();
        insovertime = requestData.getInsovertime();
        //根据指令超时时间确定 ACK 超时
        if (insovertime > 3000 && insovertime != 10000){
            REQUEST_ACK_TIMEOUT_MS = insovertime/3 ;
        }else{
            REQUEST_ACK_TIMEOUT_MS = insovertime;
        }
        doProcess();
    }


    /**
     * Each call counts one send attempt. The fourth call (has_try_send > 3) sends nothing: pid
     * advances, an empty RespondData is built, the counter resets to 0 and the next queued request
     * starts.
     */
    private void doProcess() {
        has_try_send++;
        if (has_try_send > TRY_TIMES){
            //超过尝试的次数，失败
            addPid();
            // Empty payload and code tell the listener the request failed; pid still advances, so
            // the next request uses a new frame number.
            EventBus.getDefault().post(new RespondData(instruction, new byte[0], new byte[0]));
            if (subject != null) subject.onCompleted();
            has_try_send = 0;
            processHead();
            return;
        }
        // Seeding the subject with START makes the new subscription receive START at once, so
        // subscribing is what writes the frame.
        subject = BehaviorSubject.create(LocalEvent.START);
        subject.asObservable()
                .timeout(insovertime, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<LocalEvent>() {
                    @Override
                    public void call(LocalEvent event) {
                        doNext(event);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Only the overall timeout is handled here; errors pushed by the retry
                        // paths are ignored because those paths call doProcess themselves.
                        if (throwable instanceof TimeoutException) {
                            has_try_send = TRY_TIMES;
                            addPid();
                            EventBus.getDefault().post(new RespondData(instruction, new byte[0], new byte[0]));
                            // Completing the ACK timer stops it from also triggering a resend.
                            receive_ack_timeout.onCompleted();
                            processHead();
                        }
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        /*处理成功，返回数据*/
                        EventBus.getDefault().post(new RespondData(instruction, respond, respondcode));
                        processHead();
                    }
                });
    }

    private void doNext(LocalEvent event) {
        LogUtils.debug("doNext:{}", event);
        switch (event) {
            case START:
                // The request frame carries the current pid. pid advances only after our ACK or on
                // failure, so every resend of the same request reuses the same number.
                byte[] data = packageUtils.genRequestData(getPid(), instruction, params);
                LogUtils.debug("[{}]. send data: \n{}",step++, ByteUtils.byteArray2HexString(data));
                // Posted as TYPE.Data, so its write-done event returns to the Data branch of the
                // L2WriteDone handler.
                EventBus.getDefault().post(new EventWrite.Data2Write(data, EventWrite.TYPE.Data));
                break;
            case WAIT_ACK:
                ack_time = System.currentTimeMillis();
                break;
            case SEND_ACK:
                sendACK(true);
                break;
            case WAIT_DATA:
                if (null != rssi){
                    ack_time = System.currentTimeMillis()-ack_time;
                    rssi.getRSSI();
                }
                break;
            case SEND_ACK_ERROR:
                sendACK(false);
                break;
        }
    }


    public void onEventMainThread(EventRSSI event){
        event.getRssi();
    }

    /**
     * A finished data write arms the ACK wait. A finished Ack write, meaning our ACK to the
     * device, completes the subject, which posts the reply and starts the next request.
     */
    public void onEventBackgroundThread(EventWrite.L2WriteDone event) {
        switch (event.type) {
            case Data:
                request_reentered++;
                // If the ACK already arrived and moved the state to WAIT_DATA, a late write-done
                // must not rearm the ACK timer, or the request would be resent.
                if (subject.hasValue() && subject.getValue() == LocalEvent.WAIT_DATA) {
                    //不在 WAIT_ACK 状态，不启动新的超时事件
                    return;
                }
                subject.onNext(LocalEvent.WAIT_ACK);
                if (has_try_send>TRY_TIMES) return;
                // A fresh timer for each attempt. Only completion in the L1ReadDone handler stops
                // it; otherwise, after REQUEST_ACK_TIMEOUT_MS, the attempt is failed and resent.
                receive_ack_timeout = PublishSubject.create();
                receive_ack_timeout.asObservable().timeout(REQUEST_ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                        .subscribe(new Action1<LocalEvent>() {
                            @Override
                            public void call(LocalEvent event) {
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                RuntimeException cause = new RuntimeException("Receive ACK timeout, try send again:" + has_try_send);
                                // Erroring the old subject ends its subscription, whose handler
                                // ignores this non-timeout error, before doProcess builds the next
                                // attempt.
                                subject.onError(cause);
                                doProcess();
                            }
                        });
                break;
            case Ack:
                subject.onCompleted();
                break;
        }
    }

    /**
     * On a write failure the attempt is errored and resent after 200 ms. The timer subscription is
     * kept so that a good ACK arriving in the meantime can cancel the resend.
     */
    public void onEventBackgroundThread(EventWrite.L2WriteFail event) {
        RuntimeException cause = new RuntimeException("L2WriteFail, try send again:" + has_try_send);
        subject.onError(cause);
        subscription = Observable.timer(200L,TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                doProcess();
            }
        });
    }

    /**
     * Completing the subject posts whatever reply is stored, which is empty unless a data frame
     * was saved, and moves on to the next request.
     */
    public void onEventBackgroundThread(EventRead.L1ReadCancel e){
        subject.onCompleted();
    }

    /**
     * Frame layout used here: byte 4 is the frame type, bytes 5 and 6 the instruction, byte 7 the
     * frame number and bytes 8 and 9 the status.
     */
    public void onEventBackgroundThread(EventRead.L1ReadDone event) {
        byte[] data = event.getData();
        if (data.length < 10) return;//是错误的数据
        int frameno = data[7]&0xff;
        // Frames whose number differs from pid belong to another request and are dropped; masking
        // with 0xff makes byte 0xC8 compare as 200.
        if (pid != frameno) return;
        switch (data[4]) {
            case (byte)0x6f: //o
                if (data[5] == instruction[0] && data[6] == instruction[1]){
                    receive_ack_timeout.onCompleted();
                    EventBus.getDefault().post(new EventWrite.CancelWrite());
                    request_reentered--;
                    if (data[8] == PackageUtils.ERROR_SUCCESS[0] &&
                        data[9] == PackageUtils.ERROR_SUCCESS[1]){
                        has_try_send = TRY_TIMES;
                        //ACK 成功了，关闭 publish
                        if (null != subscription && !subscription.isUnsubscribed()){
                            subscription.unsubscribe();
                        }
                        // The close-device command gets no data frame, so a good ACK finishes it
                        // at once.
                        if (instruction[0] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[0] &&
                            instruction[1] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[1]){
                            subject.onCompleted();
                        }else{
                            subject.onNext(LocalEvent.WAIT_DATA);
                        }
                    }else{
                        // An error status counts as a failed attempt and resends, up to TRY_TIMES
                        // attempts.
                        subject.onError(new RuntimeException("Receive ACK Error Status, try send again:" + has_try_send));
                        doProcess();
                    }
                }
                break;
            case (byte)0x4f: //O
                if (data[5] != instruction[0] ||
                        data[6] != instruction[1]){
                    //不是当前指令的数据，忽略
                    break;
                }
                //处理返回的数据
                if (packageUtils.verifyFrame_new(data)) {
                    // The subject may already be finished, for example by L1ReadCancel or by
                    // close-device completion. A fresh one seeded with SEND_ACK sends our ACK and,
                    // with a 30-second limit, waits for the Ack write to finish the request.
                    if (subject.hasCompleted()){
                        //subject 已结束，重新创建
                        subject = BehaviorSubject.create(LocalEvent.SEND_ACK);
                        subject.asObservable()
                                .timeout(SESSION_TIMEOUT_MS, TimeUnit.SECONDS)
                                .subscribe(new Action1<LocalEvent>() {
                                    @Override
                                    public void call(LocalEvent event) {
                                        doNext(event);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        if (throwable instanceof TimeoutException) {
                                            doProcess();
                                        }
                                    }
                                }, new Action0() {
                                    @Override
                                    public void call() {
                                        EventBus.getDefault().post(new RespondData(instruction, respond, respondcode));
                                        processHead();
                                    }
                                });
                    }else{
                        subject.onNext(LocalEvent.SEND_ACK);
                    }
                    // The reply payload and code are extracted only from a frame that passed
                    // verification.
                    byte[] RespondData = packageUtils.extractRespondData(data);
                    saveRespondData(RespondData);
                    byte[] respondcode = packageUtils.extractRespondcode(data);
                    saveRespondCode(respondcode);
                } else {//获取数据错误
                    // On an unverified frame a negative ACK is sent and the request ends with
                    // empty data and code.
                    saveRespondData(new byte[0]);
                    saveRespondCode(new byte[0]);
                    subject.onNext(LocalEvent.SEND_ACK_ERROR);
                    break;
                }
                break;
        }
    }

    private void saveRespondCode(byte[] respondcode) {
        this.respondcode = respondcode;
    }

    private void saveRespondData(byte[] respond) {
        this.respond = respond;
    }

    /**
     * Clears per-request state; pid is left alone, so frame numbers keep advancing across
     * requests.
     */
    private void doInit() {
        has_try_send = 0;
        step = 0;
        request_reentered = 0;
        instruction = new byte[]{};
        params = new byte[]{};
        respond = new byte[0];
        respondcode = new byte[0];
    }

    /**
     * The ACK echoes the instruction and the pid of the frame it answers, and only then does pid
     * advance. For example, data frame 5 is answered with ACK 5 and the next request goes out as
     * 6. It is posted as TYPE.Ack, so its write-done completes the subject.
     */
    private void sendACK(boolean isSuccess) {
        byte[] send_data = packageUtils.newRespondFrameACK_waitcmd(instruction,getPid(),isSuccess);
        addPid();
        EventBus.getDefault().post(
                new EventWrite.Data2Write(send_data, EventWrite.TYPE.Ack));
    }

    /**
     * The cast keeps the low 8 bits, so pid 200 goes out as byte -56, which is 0xC8 on the wire.
     */
    private synchronized byte getPid() {
        return (byte) pid;
    }

    /**
     * Wraps 255 back to 0.
     */
    private synchronized void addPid() {
        if (pid>=0xff) {
            pid=0;
        } else {
            pid=pid+1;
        }
    }

    /**
     * Restarts frame numbering at 0 and drops queued requests. Clearing processing lets the next
     * request start at once; the current subject is left untouched.
     */
    public void reSetMpos() {
        pid = 0;
        processing = false;
        fifo =new LinkedList<>();
        LogUtils.debug("reset Mpos restart!");
    }



}
