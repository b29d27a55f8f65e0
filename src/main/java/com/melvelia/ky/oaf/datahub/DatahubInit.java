/*
 * Singleton that wires the layered write pipeline to whichever link comes up, BLE or SPP, and
 * keeps the pipeline objects registered on the greenrobot EventBus. On a BLE init event it puts
 * the GATT writer under WriteL1 and WriteL2 with 20-byte packets and rebuilds the D101Init helper.
 * For machine type 1 it also sends an auth command 100 ms later, and the AuthInfo reply turns into
 * BTConnected or Disconnected. On an SPP output-stream event it uses the stream writer instead,
 * with 270-byte packets and protocol M2. The two static flags decide which writer receives the
 * reset, clear-key and clear-SN requests.
 */
package com.melvelia.ky.oaf.datahub;

import android.bluetooth.BluetoothDevice;

import rx.Observable;
import rx.functions.Action1;

import com.melvelia.ky.common.LogUtils;
import com.melvelia.ky.oaf.datahub.aio.BluetoothGattWriteL0;
import com.melvelia.ky.oaf.datahub.aio.FieldLengthReadL1;
import com.melvelia.ky.oaf.datahub.aio.OutputStreamWriteL0;
import com.melvelia.ky.oaf.datahub.aio.WriteL1;
import com.melvelia.ky.oaf.datahub.aio.WriteL2;
import com.melvelia.ky.oaf.datahub.protocol.CmdMgr;
import com.melvelia.ky.oaf.datahub.protocol.MPos;
import com.melvelia.ky.oaf.datahub.protocol.PackageUtils;
import com.melvelia.ky.oaf.datahub.session.Session;
import com.melvelia.ky.oaf.device.AuthInfo;
import com.melvelia.ky.oaf.device.Status;
import com.melvelia.ky.org.scf4a.Event;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

public class DatahubInit {
    /**
     * Initialised before the static block below runs, so init() registers an already-built
     * instance; moving this field below the block would register null.
     */
    private static DatahubInit ourInstance = new DatahubInit();

    /**
     * Set in opposite states by the two init handlers; both stay false until the first init event,
     * and until then the request methods do nothing.
     */
    private static boolean is_spp_connected = false;
    private static boolean is_ble_connected = false;
    private BluetoothGattWriteL0 gattwriterl0 = new BluetoothGattWriteL0();
    private WriteL1 writerl1 = new WriteL1();
    private WriteL2 writerl2 = new WriteL2();
    private FieldLengthReadL1 readl1 = new FieldLengthReadL1();
    private Session session = new Session();
    private MPos mPos = new MPos();
    private OutputStreamWriteL0 outputStreamWriteL0 = new OutputStreamWriteL0();

    private PackageUtils packageUtils = new PackageUtils();
    /**
     * Null until the first BLE init and replaced on each one, which is why registration code
     * checks it for null.
     */
    private D101Init d101init;

    /**
     * Milliseconds between wiring the BLE pipeline and sending the auth command.
     */
    private static final int AUTH_DELAY = 100;
    /**
     * Set only by the BLE init handler when the machine type is 1, and read by the AuthInfo
     * handler for the device name and address.
     */
    private BluetoothDevice mBluetoothDevice;

    // register the singleton on the event bus when the class is loaded
    static {
        init();
    }

    private DatahubInit() {
        // Gives the session the same PackageUtils instance whose protocol version the SPP handler
        // changes.
        session.setPackageUtils(packageUtils);
    }

    public static DatahubInit getInstance() {
        return ourInstance;
    }

    private static void init() {
        // greenrobot EventBus throws if a subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered( ourInstance ) )
            EventBus.getDefault().register(ourInstance);
    }

    public void uninit() {
        if (EventBus.getDefault().isRegistered( ourInstance ) )
            EventBus.getDefault().unregister(ourInstance);
    }

    /**
     * The two L0 writers are not registered; they only post events, which WriteL1 and WriteL2
     * receive.
     */
    public void regDatahub(){
        if (!EventBus.getDefault().isRegistered(writerl1)) EventBus.getDefault().register(writerl1);
        if (!EventBus.getDefault().isRegistered(writerl2)) EventBus.getDefault().register(writerl2);
        if (!EventBus.getDefault().isRegistered(readl1)) EventBus.getDefault().register(readl1);
        if (!EventBus.getDefault().isRegistered(session)) EventBus.getDefault().register(session);
        if (!EventBus.getDefault().isRegistered(mPos)) EventBus.getDefault().register(mPos);
        if (d101init != null) if (!EventBus.getDefault().isRegistered(d101init)) EventBus.getDefault().register(d101init);
    }
    public void unregDatahub(){
        if (EventBus.getDefault().isRegistered(writerl1)) EventBus.getDefault().unregister(writerl1);
        if (EventBus.getDefault().isRegistered(writerl2)) EventBus.getDefault().unregister(writerl2);
        if (EventBus.getDefault().isRegistered(readl1)) EventBus.getDefault().unregister(readl1);
        if (EventBus.getDefault().isRegistered(session)) EventBus.getDefault().unregister(session);
        if (EventBus.getDefault().isRegistered(mPos)) EventBus.getDefault().unregister(mPos);
        if (d101init != null) EventBus.getDefault().unregister(d101init);
    }
    /**
     * Rebinds the whole pipeline to the new GATT connection; any earlier SPP binding is dropped by
     * overwriting the L0 layer.
     */
    public void onEventMainThread(Event.BLEInit init) {
        is_spp_connected = false;
        is_ble_connected = true;

        session.reSetMpos();
        // The old helper is taken off the bus before it is replaced, so it stops receiving events.
        if (d101init != null && EventBus.getDefault().isRegistered(d101init)) EventBus.getDefault().unregister(d101init);
        d101init = new D101Init();
        LogUtils.error("connected to machine = {}", init.getConnectedMachine() + "");
        // Machine type 1 gets initD101ota here and the delayed auth below; other types skip both.
        if (1==init.getConnectedMachine())
            d101init.initD101ota(init.getBluetoothGatt());
        d101init.setRssi(init);
        session.setRssi(d101init.getRssi());

        gattwriterl0.setBluetoothGatt(init.getBluetoothGatt());
        gattwriterl0.setWriteChara(init.getWriteChara());
        // The writer keeps this value to choose the GATT write type in write().
        gattwriterl0.setIsD101Connect(init.getConnectedMachine());
        writerl1.setL0(gattwriterl0);
        writerl2.setL1(writerl1);
        // true selects 20-byte packets in WriteL2.
        writerl2.setConnectionType(true);
        // Unregister-then-register leaves each layer registered once and picks up the freshly
        // created d101init.
        unregDatahub();
        regDatahub();
        if (1 == init.getConnectedMachine()) {
            mBluetoothDevice = init.getDevice();
            final String devAddr = mBluetoothDevice.getAddress();
            // Observable.timer emits on RxJava's computation scheduler, so auth is called off the
            // main thread, 100 ms after the pipeline is wired.
            Observable
                    .timer(AUTH_DELAY, TimeUnit.MILLISECONDS)
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            CmdMgr.getInstance().auth(devAddr);
                        }
                    });
        }
    }

    /**
     * On OK, posts BTConnected with the stored device's name and address; otherwise posts
     * Disconnected, which this same instance receives and which unregisters the pipeline.
     */
    public void onEventMainThread(AuthInfo info) {
        String newaddress = mBluetoothDevice.getAddress();
        if ( info.getStatus() == Status.OK ) {
            LogUtils.debug("Auth OK");
            EventBus.getDefault().post( new Event.BTConnected( mBluetoothDevice.getName(), newaddress ) );
        } else {
            EventBus.getDefault().post( new Event.Disconnected( Event.ErrorCode.DeviceDisConnected ) );
            LogUtils.error("Auth FAIL");
        }
    }

    /**
     * Only the pipeline layers are unregistered; this singleton stays on the bus so the next init
     * event still reaches it.
     */
    public void onEventMainThread(Event.Disconnected disconnected) {
        unregDatahub();
    }

    /**
     * The BLE writer wins when its flag is set; the stream writer is used only on SPP, and with
     * neither link up the call does nothing.
     */
    public void requestResetMpos(byte[] bytes) {
        if (is_ble_connected &&  gattwriterl0!=null )
            gattwriterl0.resetMpos(bytes);
        else
        if (is_spp_connected && outputStreamWriteL0 != null )
            outputStreamWriteL0.resetMpos(bytes);
    }

    public void requestClearKey() {
        if (is_ble_connected &&  gattwriterl0!=null )
            gattwriterl0.clearKey();
        else
        if (is_spp_connected && outputStreamWriteL0 != null )
            outputStreamWriteL0.clearKey();
    }

    public void requestClearSN() {
        if (is_ble_connected &&  gattwriterl0!=null )
            gattwriterl0.clearSN();
        else
        if (is_spp_connected && outputStreamWriteL0 != null )
            outputStreamWriteL0.clearSN();
    }

    /**
     * SPP counterpart of the BLE init handler: same layer chain, but with the stream writer at the
     * bottom.
     */
    public void onEventMainThread(Event.SPPInitOutStream connected) {
        is_spp_connected = true;
        is_ble_connected = false;

        session.reSetMpos();
        // Protocol M2 is set here only; the BLE handler does not change the protocol version.
        packageUtils.setProtocolVersion( PackageUtils.ProtocolType.M2);
        outputStreamWriteL0.setOut( connected.getOutStream() );
        writerl1.setL0( outputStreamWriteL0 );
        writerl2.setL1( writerl1 );
        // false selects 270-byte packets in WriteL2.
        writerl2.setConnectionType(false);
        unregDatahub();
        regDatahub();
    }

}
