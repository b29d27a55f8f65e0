/*
 * Wires the write and read layers to whichever Bluetooth link comes up. On a BLE init event,
 * writes run WriteL2 to WriteL1 to BluetoothGattWriteL0. On an SPP output-stream event, they run
 * through OutputStreamWriteL0 instead. Each init handler then unregisters and re-registers all
 * layers. For machine type 1 on BLE, an auth request is sent after a 100 ms delay, and the
 * AuthInfo handler answers with BTConnected or Disconnected. The two static flags choose which
 * writer the reset, clear-key and clear-SN requests use.
 */
package com.melvelia.oaf.datahub;

import android.bluetooth.BluetoothDevice;

import b.b_2;

import com.melvelia.common.LogUtils;
import com.melvelia.oaf.datahub.aio.BluetoothGattWriteL0;
import com.melvelia.oaf.datahub.aio.FieldLengthReadL1;
import com.melvelia.oaf.datahub.aio.OutputStreamWriteL0;
import com.melvelia.oaf.datahub.aio.WriteL1;
import com.melvelia.oaf.datahub.aio.WriteL2;
import com.melvelia.oaf.datahub.protocol.CmdMgr;
import com.melvelia.oaf.datahub.protocol.MPos;
import com.melvelia.oaf.datahub.protocol.PackageUtils;
import com.melvelia.oaf.datahub.session.Session;
import com.melvelia.oaf.device.AuthInfo;
import com.melvelia.oaf.device.Status;
import com.melvelia.org.scf4a.Event;

import de.greenrobot.event.c;

import java.util.concurrent.TimeUnit;

public class DatahubInit {
    /**
     * Built when the class loads; the static block below then passes it to c.a().a.
     */
    private static DatahubInit ourInstance = new DatahubInit();
    private BluetoothGattWriteL0 gattwriterl0 = new BluetoothGattWriteL0();
    private OutputStreamWriteL0 outputStreamWriteL0 = new OutputStreamWriteL0();
    private WriteL1 writerl1 = new WriteL1();
    private WriteL2 writerl2 = new WriteL2();
    private FieldLengthReadL1 readl1 = new FieldLengthReadL1();
    private Session session = new Session();
    private MPos mPos = new MPos();
    /**
     * Recreated on every BLE init and null until the first one, which is why registration checks
     * it for null.
     */
    private D101Init d101init;
    private PackageUtils packageUtils = new PackageUtils();
    private BluetoothDevice mBluetoothDevice;

    /**
     * The init handlers always set these two flags as a pair, so at most one is true; both stay
     * false until a link comes up.
     */
    private static boolean is_spp_connected = false;
    private static boolean is_ble_connected = false;

    /**
     * Milliseconds to wait after BLE setup before sending auth.
     */
    private static final int AUTH_DELAY = 100;

    public static DatahubInit getInstance() {
        return ourInstance;
    }

    private static void init() {
        if (!c.a().c(ourInstance)) {
            c.a().a(ourInstance);
        }
    }

    static {
        init();
    }

    public void uninit() {
        if (c.a().c(ourInstance)) {
            c.a().d(ourInstance);
        }
    }

    /**
     * regist
     */
    public void regDatahub() {
        // Each layer is added only when c.a().c reports it absent, so repeated calls skip layers
        // already present.
        if (!c.a().c(writerl1)) {
            c.a().a(writerl1);
        }
        if (!c.a().c(writerl2)) {
            c.a().a(writerl2);
        }

        if (!c.a().c(readl1)) {
            c.a().a(readl1);
        }

        if (!c.a().c(session)) {
            c.a().a(session);
        }

        if (!c.a().c(mPos)) {
            c.a().a(mPos);
        }

        // d101init exists only after a BLE init, so an SPP-only link registers one fewer object.
        if (d101init != null) {
            if (!c.a().c(d101init)) {
                c.a().a(d101init);
            }
        }

    }


    /**
     * unregist
     */
    public void unregDatahub() {
        if (c.a().c(writerl1)) {
            c.a().d(writerl1);
        }

        if (c.a().c(writerl2)) {
            c.a().d(writerl2);
        }

        if (c.a().c(readl1)) {
            c.a().d(readl1);
        }

        if (c.a().c(session)) {
            c.a().d(session);
        }

        if (c.a().c(mPos)) {
            c.a().d(mPos);
        }

        if (d101init != null) {
            c.a().d(d101init);
        }


    }

    private DatahubInit() {
        // Session and the SPP handler's protocol-version setting share this one PackageUtils.
        session.setPackageUtils(packageUtils);
    }

    /**
     * init ble write
     *
     * @param init
     */
    public void onEventMainThread(Event.BLEInit init) {
        is_spp_connected = false;
        is_ble_connected = true;

        // Session state is reset before the new link's writers are wired.
        session.reSetMpos();

        // The previous D101Init is unregistered before it is replaced.
        if (d101init != null && c.a().c(d101init)) c.a().d(d101init);
        d101init = new D101Init();

        LogUtils.error("connected to machine = {}", "" + init.getConnectedMachine());
        // Machine type 1 alone gets OTA setup here and, further down, the delayed auth.
        if (1 == init.getConnectedMachine()) {
            d101init.initD101ota(init.getBluetoothGatt());
        }

        d101init.setRssi(init);

        // Must follow d101init.setRssi, since session copies the value derived from init there.
        session.setRssi(d101init.getRssi());


        gattwriterl0.setBluetoothGatt(init.getBluetoothGatt());
        gattwriterl0.setWriteChara(init.getWriteChara());
        gattwriterl0.setIsD101Connect(init.getConnectedMachine());

        // Writes flow WriteL2 to WriteL1 to gattwriterl0; true marks the BLE path, while the SPP
        // handler passes false.
        writerl1.setL0(gattwriterl0);
        writerl2.setL1(writerl1);

        writerl2.setConnectionType(true);

        // Unregister then register, so every layer, including the new d101init, is registered once
        // against the new link.
        unregDatahub();
        regDatahub();

        if (1 == init.getConnectedMachine()) {
            mBluetoothDevice = init.getDevice();
            // Captured now so the delayed auth uses this device's address.
            final String devAddr = mBluetoothDevice.getAddress();
            /**delayed 100 ms execute*/
            b_2.b(AUTH_DELAY, TimeUnit.MILLISECONDS).g(new b.d.c<Long>() {
                @Override
                public void call(Long aLong) {
                    CmdMgr.getInstance().auth(devAddr);
                }
            });
        }
    }

    /**
     * auth result
     *
     * @param authStatus
     */
    public void onEventMainThread(AuthInfo authStatus) {
        // mBluetoothDevice is assigned only on the BLE machine-type-1 path, the same path that
        // calls CmdMgr auth.
        String address = mBluetoothDevice.getAddress();
        // Any status other than Status.OK produces a Disconnected event with DeviceDisConnected.
        if (authStatus.getStatus() == Status.OK) {
            LogUtils.debug("Auth OK");
            c.a().e(new Event.BTConnected(mBluetoothDevice.getName(), address));
        } else {
            c.a().e(new Event.Disconnected(Event.ErrorCode.DeviceDisConnected));
            LogUtils.error("Auth FAIL");
        }
    }


    /**
     * unregist
     *
     * @param event
     */
    public void onEventMainThread(Event.Disconnected event) {
        unregDatahub();
    }

    public void requestResetMpos(byte[] resetInstruction) {
        // Because the flags are set as a pair, at most one branch applies; with neither set
        // nothing is sent.
        if (is_ble_connected && gattwriterl0 != null ){
            gattwriterl0.resetMpos(resetInstruction);
        }else if(is_spp_connected && outputStreamWriteL0 != null){
            outputStreamWriteL0.resetMpos(resetInstruction);
        }

    }

    public void requestClearKey(){
        if (is_ble_connected && gattwriterl0 != null ){
            gattwriterl0.clearKey();
        }else if(is_spp_connected && outputStreamWriteL0 != null){
            outputStreamWriteL0.clearKey();
        }
    }

    public void requestClearSN(){
        if (is_ble_connected && gattwriterl0 != null ){
            gattwriterl0.clearSN();
        }else if(is_spp_connected && outputStreamWriteL0 != null){
            outputStreamWriteL0.clearSN();
        }
    }


    /**
     * init spp write
     *
     * @param event2 处理spp数据
     */
    public void onEventMainThread(Event.SPPInitOutStream event2) {
        is_spp_connected = true;
        is_ble_connected = false;

        session.reSetMpos();

        // SPP always switches the shared PackageUtils to M2; the BLE handler leaves the protocol
        // version unchanged.
        packageUtils.setProtocolVersion(PackageUtils.ProtocolType.M2);
        outputStreamWriteL0.setOut(event2.getOutStream());
        writerl1.setL0(outputStreamWriteL0);
        writerl2.setL1(writerl1);
        writerl2.setConnectionType(false);

        unregDatahub();
        regDatahub();
    }
}
