/*
 * Runs the device request and ACK exchange one request at a time. RequestData events wait in fifo;
 * processHead takes the head, resets per-request state and calls doProcess. doProcess builds a
 * LocalEvent subject whose values go to doNext, which sends the frame, times the ACK and sends
 * ACKs back. The L1ReadDone handler matches incoming frames on pid and instruction, and the
 * L2WriteDone and L2WriteFail handlers react to write results. A request is sent at most TRY_TIMES
 * times. A finished one yields a RespondData with the stored payload and an abandoned one an empty
 * RespondData; both paths then move to the next queued request.
 */
package com.melvelia.oaf.datahub.session;

import b.i_2;
import b.k.a_2;
import b.k.b_2;

import com.melvelia.common.ByteUtils;
import com.melvelia.common.LogUtils;
import com.melvelia.oaf.datahub.aio.RSSI;
import com.melvelia.oaf.datahub.protocol.PackageUtils;
import com.melvelia.oaf.datahub.protocol.RequestData;
import com.melvelia.oaf.datahub.protocol.RespondData;
import com.melvelia.org.scf4a.EventRSSI;
import com.melvelia.org.scf4a.EventRead;
import com.melvelia.org.scf4a.EventWrite;

import de.greenrobot.event.c;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Session {
    /**
     * Used with TimeUnit.SECONDS when a device data frame starts the SEND_ACK stage, so that stage
     * is built with 30 seconds.
     */
    private final int SESSION_TIMEOUT_MS = 30;
    /**
     * Wait for the device's ACK after a data write; processHead recomputes it for every request
     * from that request's timeout.
     */
    private int REQUEST_ACK_TIMEOUT_MS = 2000;

    /**
     * Counts Data writes completed minus matching ACK frames received for the current request;
     * doInit resets it.
     */
    private int request_reentered;

    private PackageUtils packageUtils;

    private long ack_time;
    private long data_time;
    private RSSI rssi;
    private enum LocalEvent {
        START,
            WAIT_ACK,
            WAIT_DATA,
            WAIT_ACK_ERROR,
            SEND_ACK_ERROR,
            SEND_ACK
    }

    private int step;
    /**
     * A request is sent at most three times; the fourth doProcess call abandons it.
     */
    private final int TRY_TIMES = 3;
    private int has_try_send;
    private byte[] params;
    private byte[] instruction;
    private b_2<LocalEvent> subject;
    private i_2 subscription;

    /**
     * Replaced after each completed data write; its error callback resends, and a matching ACK
     * frame calls a() on it.
     */
    private a_2<LocalEvent> receive_ack_timeout = a_2.H();
    private int insovertime;
    private byte[] respond;
    private byte[] respondcode;
    /**
     * Frame sequence number in the range 0 to 255, compared against byte 7 of each incoming frame.
     */
    private int pid = 0;

    public void setPackageUtils(PackageUtils packageUtils){
        this.packageUtils = packageUtils;
    }

    /**
     * True while a request is in flight; together with subject it decides whether a new request
     * starts at once or waits in fifo.
     */
    private volatile boolean processing = false;
    private LinkedList<RequestData> fifo = new LinkedList<>();
    public void setRssi(RSSI rssi) {
        this.rssi = rssi;
    }

    /**
     * Starts the request at once only when no subject exists yet or nothing is in flight;
     * otherwise the finish or abandon path of the current request reaches it through processHead.
     */
    public synchronized void onEventBackgroundThread(com.melvelia.oaf.datahub.protocol.RequestData event){
        fifo.add(event);
        if(subject == null || !processing){
             processHead();
        }
    }

    /**
     * An empty queue clears processing, so the next incoming request starts immediately.
     */
    private synchronized void processHead() {
        RequestData poll = fifo.poll();
        if(poll == null){
            processing = false;
            return;
        }
        processing = true;
        doInit();
        instruction = poll.getInstruction();
        params = poll.getParams();
        insovertime = poll.getInsovertime();
        // Timeouts above 3000 other than 10000 give a third to the ACK wait, so 9000 gives 3000;
        // 10000, 3000 and 2000 are used whole.
        if(insovertime>3000 && insovertime != 10000){
            REQUEST_ACK_TIMEOUT_MS = insovertime/3;
        }else {
            REQUEST_ACK_TIMEOUT_MS = insovertime;
        }

        doProcess();
    }

    /**
     * Each call is one send attempt: the count rises first, and once it passes TRY_TIMES the
     * request is abandoned. The pid then advances, so a late reply carrying the old pid fails the
     * pid check, and the queue moves on.
     */
    private void doProcess(){
        has_try_send += 1;
        if(has_try_send > TRY_TIMES) {//再给两次机会
            addPid();
            c.a().e(new RespondData(instruction, new byte[0], new byte[0]));
            if (subject != null) {
                subject.a();
            }
            has_try_send = 0;
            processHead();
            return;
        }
        // The fresh subject starts at START and is built with insovertime milliseconds. Its first
        // callback passes each LocalEvent to doNext, its TimeoutException branch abandons the
        // request, and its last callback passes the stored respond and respondcode on in a
        // RespondData before taking the next request.
        subject = b_2.h(LocalEvent.START);
            subject.e().q(insovertime, TimeUnit.MILLISECONDS).b(new b.d.c<LocalEvent>() {
                @Override
                public void call(LocalEvent localEvent) {
                    doNext(localEvent);
                }
            }, new b.d.c<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (throwable instanceof TimeoutException) {
                        // Setting the count to TRY_TIMES makes any resend already pending give up
                        // on its next doProcess call.
                        has_try_send = TRY_TIMES;
                        addPid();
                        c.a().e(new RespondData(instruction, new byte[0], new byte[0]));
                        receive_ack_timeout.a();
                        processHead();
                    }
                }
            //处理完成
            }, new b.d.b_2() {
                @Override
                public void call() {
                    c.a().e(new RespondData(instruction, respond, respondcode));
                    processHead();
                }
            });
    }

    private void doNext(LocalEvent localEvent) {
        LogUtils.debug("doNext:{}", localEvent);
        switch (localEvent){
            case START:
                // The frame uses the current pid without advancing it; the pid moves on only after
                // an ACK is sent back or when the request is abandoned.
                byte[] data = packageUtils.genRequestData(getPid(), instruction, params);
                LogUtils.debug("[{}]. send data: \n{}", step++,
                        ByteUtils.byteArray2HexString(data));
                c.a().e(new EventWrite.Data2Write(data, EventWrite.TYPE.Data));
                break;
            case WAIT_ACK:
                ack_time = System.currentTimeMillis();
                break;
            case WAIT_ACK_ERROR:
                break;
            case WAIT_DATA:
                if(rssi != null){
                    // With an rssi set, ack_time turns from the WAIT_ACK timestamp into the
                    // milliseconds that passed between WAIT_ACK and WAIT_DATA.
                    ack_time = System.currentTimeMillis() - ack_time;
                    rssi.getRSSI();
                }
                break;
            case SEND_ACK:
                sendACK(true);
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
     * An Ack write calls subject.a(); a Data write pushes WAIT_ACK and, unless the retry count is
     * already used up, arms a new receive_ack_timeout.
     */
    public void onEventBackgroundThread(EventWrite.L2WriteDone l1WriteDone){
        switch (l1WriteDone.type) {
            case Ack:
                //默认send_ack之后，wait_data
                subject.a();
                break;
            case Data:
                request_reentered ++ ;
                if(subject.K() && subject.N() == LocalEvent.WAIT_DATA){
                    return;
                }
                subject.a_(LocalEvent.WAIT_ACK);
                if(has_try_send > TRY_TIMES){
                    return;
                }
                //ACK超时，否则走读取流程
                receive_ack_timeout = a_2.H();
                receive_ack_timeout.e().q(REQUEST_ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS).b(new b.d.c<LocalEvent>() {
                    @Override
                    public void call(LocalEvent localEvent) {

                    }
                }, new b.d.c<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error callback passes an error to subject and calls doProcess, which
                        // either resends or, past TRY_TIMES, abandons the request.
                        subject.a_(new RuntimeException("Receive ACK timeout, try send again:" + has_try_send));
                        doProcess();
                    }
                });
                break;
        }
    }


    /**
     * A failed write passes an error to subject and retries doProcess through subscription, built
     * with 200 ms; the success-ACK branch calls f_ on subscription.
     */
    public void onEventBackgroundThread(EventWrite.L2WriteFail fail){
        subject.a_(new RuntimeException("L2WriteFail, try send again:" + has_try_send));
        subscription = b.b_2.b(200L, TimeUnit.MILLISECONDS)
                .g(new b.d.c<Long>() {
                    @Override
                    public void call(Long aLong) {
                        doProcess();
                    }
                });
    }

    public void onEventBackgroundThread(EventRead.L1ReadCancel cancel){
        subject.a();
    }


    public void onEventBackgroundThread(EventRead.L1ReadDone l1ReadDone) {
        int instruction_index  = 2;//frame index==0
        int pid_index = 7;//frame index==0
        /**
         * 简单解包，判断关键标志和pid，根据标志,
         * Request : ack or data
         * 两个处理逻辑
         */
        byte[] data = l1ReadDone.getData();
        // Frames shorter than 10 bytes and frames whose byte 7 differs from pid are dropped; the
        // 0xff mask lets pids above 127, stored as negative bytes, still match.
        if (data.length < 10) {
            return;
        }
        if (pid != (data[pid_index] & 0xff)) {
            return;
        }
        // Byte 4 tells a device data frame (0x4f) from an ACK (0x6f), and bytes 5 and 6 must equal
        // the current instruction; every other frame is ignored.
        switch (data[4]){
            case 0x4f:
                if(data[instruction_index+3] == instruction[0] && data[instruction_index + 4] == instruction[1] ){
                    if(packageUtils.verifyFrame_new(data)){
                        // When subject.L() holds, a new subject starting at SEND_ACK is built for
                        // 30 seconds with the same three callbacks, except that a TimeoutException
                        // calls doProcess instead of abandoning the request.
                        if(subject.L()){
                            subject = b_2.h(LocalEvent.SEND_ACK);
                            subject.e().q(SESSION_TIMEOUT_MS, TimeUnit.SECONDS).b(new b.d.c<LocalEvent>() {
                                @Override
                                public void call(LocalEvent localEvent) {
                                    doNext(localEvent);
                                }
                            }, new b.d.c<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    if(throwable instanceof java.util.concurrent.TimeoutException){
                                        doProcess();
                                    }
                                }
                                //处理完成
                            }, new b.d.b_2() {
                                @Override
                                public void call() {
                                    c.a().e(new RespondData(instruction, respond, respondcode));
                                    processHead();
                                }
                            });
                        }else{
                            subject.a_(LocalEvent.SEND_ACK);
                        }
                        // The payload and code are stored for the RespondData that is built when
                        // the request finishes.
                        saveRespondData(packageUtils.extractRespondData(data));
                        saveRespondCode(packageUtils.extractRespondcode(data));
                    }else{
                        //校验失败-发送错误ACK，继续等
                        subject.a_(LocalEvent.SEND_ACK_ERROR);
                    }
                }
                break;
            case 0x6f:
                if(data[instruction_index+3] == instruction[0] && data[instruction_index + 4] == instruction[1] ){
                    // A matching ACK calls a() on the ACK timer, sends CancelWrite and removes one
                    // request_reentered count before its status is checked.
                    receive_ack_timeout.a();
                    c.a().e(new EventWrite.CancelWrite());
                    request_reentered--;
                    // Bytes 8 and 9 carry the status; anything other than ERROR_SUCCESS goes back
                    // through doProcess as a resend.
                    if(data[instruction_index + 6] == PackageUtils.ERROR_SUCCESS[0] && data[instruction_index + 7] == PackageUtils.ERROR_SUCCESS[1]){
                        has_try_send = TRY_TIMES;//只要接受到ACK，不再重发
                        if(subscription != null && !subscription.b()){
                            subscription.f_();
                        }
                        if(instruction[0] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[0] && instruction[1] ==  PackageUtils.CMD_MANAGE_CLOSEDEVICE[1]){
                            subject.a();
                        }else{
                            subject.a_(LocalEvent.WAIT_DATA);
                        }
                    }else{
                        subject.a_(new RuntimeException("Receive ACK Error Status, try send again:" + has_try_send));
                        doProcess();
                    }
                }
                break;
        }

    }

    private void saveRespondCode(byte[] respondcode) {
        this.respondcode  = respondcode;
    }

    private void saveRespondData(byte[] respondData) {
        this.respond = respondData;
    }

    private void doInit(){
        has_try_send = 0;
        step = 0;
        request_reentered = 0;
        instruction = new byte[0];
        params = new byte[0];
        respond = new byte[0];
        respondcode = new byte[0];
    }


    /**
     * The ACK frame carries the pid of the data frame it answers, and the pid advances right
     * after, so the next request uses a new number.
     */
    private void sendACK(boolean status) {
        byte[] data = packageUtils.newRespondFrameACK_waitcmd(instruction, getPid(), status);
        addPid();
        c.a().e(new EventWrite.Data2Write(data, EventWrite.TYPE.Ack));
    }

    /**
     * The cast keeps the low eight bits, so pid 200 is returned as -56.
     */
    private synchronized byte getPid(){
        byte pid_1 = (byte) pid;
        return pid_1;
    }
    /**
     * Counts from 0 to 255 and wraps, so 255 becomes 0.
     */
    private synchronized void addPid(){
        if(pid>= 255){
            pid = 0;
        }else{
            pid++;
        }
    }

    /**
     * Drops every queued request by replacing fifo and restarts numbering at 0; the request in
     * flight and its subject are not touched.
     */
    public void reSetMpos(){
        pid=0;
        processing = false;
        fifo = new LinkedList<>();
        LogUtils.debug("reset Mpos restart!");
    }
}
