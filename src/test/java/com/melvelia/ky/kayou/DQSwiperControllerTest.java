package com.melvelia.ky.kayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

import com.melvelia.ky.libpboc.EmvL2;
import com.melvelia.ky.oaf.mpos.jni.MPOSJni;

import stubs.device.M2Reader;
import stubs.device.PbocCard;
import stubs.device.TestCard;
import stubs.device.Tlv;

/**
 * The M2 reader driven through DQSwiperController (and the phone-side EMV kernel through
 * MPOSJni), over the SPP link to the reader stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DQSwiperControllerTest {
    private static final String ADDRESS = "20:19:08:12:34:56";

    private final TestCard card = TestCard.unionPay();
    private M2Reader reader;
    private DQSwiperController controller;
    private Listener listener;

    @Before
    public void connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // the socket the connection layer will get for this device
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ShadowBluetoothSocket link = shadowOf(socket);
        reader = new M2Reader(link.getOutputStreamSink(), link.getInputStreamFeeder());
        reader.card = card;
        reader.start();

        controller = DQSwiperController.getInstance(app);
        listener = new Listener();
        controller.setDCSwiperControllerListener(listener);
        controller.connectDevice(ADDRESS, 10);
        await(() -> listener.connected);
        assertTrue(controller.isConnected());
    }

    @After
    public void disconnect() throws Exception {
        controller.disconnectDevice();
        await(() -> listener.disconnected);
        controller.unRegister();
        reader.stop();
        // let the bus deliver what is still queued for the main thread before the looper is reset
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void swipedCardIsReadWithAckGluedToData() throws Exception {
        reader.cardMode = M2Reader.CARD_SWIPE;
        reader.fault = M2Reader.Fault.GLUE_ACK;
        controller.startSwiper("12.34", 30);
        await(() -> listener.cardInfo != null);

        assertTrue(listener.detected);
        assertEquals(card.pan, listener.cardInfo.get(DQSwiperController.CARDNUMBER));
        assertEquals(card.track2(), listener.cardInfo.get(DQSwiperController.TRACK2));
        assertEquals("2912", listener.cardInfo.get(DQSwiperController.EXPIRED));
        assertEquals(Arrays.asList("D301", "D302"), reader.requests);
        await(() -> reader.appAcks.size() == 2);
        assertEquals(Arrays.asList("3030", "3030"), reader.appAcks);
    }

    @Test
    public void insertedIcCardIsReadByTheReadersPboc() throws Exception {
        reader.cardMode = M2Reader.CARD_INSERT;
        controller.startSwiper("12.34", 30);
        await(() -> listener.cardInfo != null);

        Map<String, String> info = listener.cardInfo;
        assertEquals("02", info.get(DQSwiperController.CARDTYPE));
        assertEquals(card.pan, info.get(DQSwiperController.CARDNUMBER));
        assertEquals(card.track2EquivalentHex(), info.get(DQSwiperController.TRACK2));
        assertEquals("001", info.get(DQSwiperController.CRDSQN));
        // field 55 carries the amount sent with the PBOC start and the card's counter
        assertTrue(info.get(DQSwiperController.ICDATA).contains("9F0206000000001234"));
        assertTrue(info.get(DQSwiperController.ICDATA).contains("9F36020001"));
    }

    @Test
    public void phoneEmvKernelReadsTheChipThroughTheReader() throws Exception {
        PbocCard chip = new PbocCard(card);
        reader.chip = chip;
        reader.cardMode = M2Reader.CARD_INSERT;
        MPOSJni.getInstance().init();
        EmvL2.getInstance().init();
        byte[] cv = new byte[1];
        byte[] data;
        try {
            byte[] tlv = Tlv.hex("9F02060000000056789C0100");
            data = EmvL2.startPBOC(tlv, tlv.length, false, cv);
        } finally {
            EmvL2.getInstance().uninit();
            MPOSJni.getInstance().uninit();
        }

        assertEquals(0, cv[0]);
        assertEquals("00A404000E325041592E5359532E444446303100", chip.apdus.get(0));
        assertEquals(Arrays.asList("D404", "D404", "D404", "D404"), reader.requests);
        String hex = Tlv.hex(data);
        assertTrue(hex.contains("5A0A" + card.panHex()));
        assertTrue(hex.contains("9F0206000000005678"));
    }

    @Test
    public void qrCodeIsShownOnTheReaderThenHome() throws Exception {
        controller.getShowQRCodeText(RuntimeEnvironment.getApplication(), "微信收款", "https://pay.example/q/8812", 60);
        await(() -> listener.qrShown != null);
        assertTrue(listener.qrShown);
        assertEquals("微信收款", reader.qrText);
        assertEquals("https://pay.example/q/8812", reader.qrUrl);

        controller.getBackHome();
        await(() -> listener.home);
        assertEquals(null, reader.qrUrl);
    }

    @Test
    public void badLrcIsRefusedAndTheNextCommandStillRuns() throws Exception {
        reader.cardMode = M2Reader.CARD_SWIPE;
        reader.fault = M2Reader.Fault.BAD_LRC;
        controller.startSwiper("1.00", 30);
        await(() -> listener.error != null);

        assertEquals(DQSwiperController.ERROR_CHECK_CARD, (int) listener.error);
        await(() -> reader.appAcks.size() == 1);
        assertEquals(Arrays.asList("3031"), reader.appAcks);
        controller.getBackHome();
        await(() -> listener.home);
    }

    @Test
    public void silentReaderFailsAfterThreeTriesAndTheNextCommandStillRuns() throws Exception {
        reader.fault = M2Reader.Fault.SILENT;
        controller.getShowQRCodeText(RuntimeEnvironment.getApplication(), "支付宝收款", "https://pay.example/q/1", 60);
        await(() -> listener.qrShown != null);

        assertFalse(listener.qrShown);
        List<String> sent = reader.requests;
        assertEquals(Arrays.asList("D10A", "D10A", "D10A"), sent);
        reader.fault = M2Reader.Fault.NONE;
        controller.getBackHome();
        await(() -> listener.home);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static class Listener implements DQSwiperControllerListener {
        volatile boolean connected;
        volatile boolean disconnected;
        volatile boolean detected;
        volatile boolean home;
        volatile Boolean qrShown;
        volatile Integer error;
        volatile Map<String, String> cardInfo;

        @Override public void onDeviceConnected() { connected = true; }
        @Override public void onDetectedCard() { detected = true; }
        @Override public void onReturnCardInfo(Map<String, String> info) { cardInfo = info; }
        @Override public void onDevQrcode(boolean ok) { qrShown = ok; }
        @Override public void onBackMposHome(boolean ok) { home = ok; }
        @Override public void onError(int code) { error = code; }
        @Override public void onDeviceScanning() { }
        @Override public void onDeviceScanStopped() { }
        @Override public void onDeviceListRefresh(List<DQBleDevice> devices) { }
        @Override public void onEncryptionData(String a, String b, String c, String d, String e) { }
        @Override public void onTimeout() { }
        @Override public void onDeviceDisconnected() { disconnected = true; }
        @Override public void onDeviceConnectedFailed() { }
        @Override public void onEncryptPin(String pin) { }
        @Override public void onNeedInsertICCard() { }
        @Override public void onPressCancelKey() { }
        @Override public void onSetPinpadID(boolean success) { }
        @Override public void onWaitingForCardSwipe() { }
        @Override public void onBatteryElectricity(String electricity) { }
        @Override public void onOTAProgress(double progress) { }
        @Override public void onPinMac(String pinMac) { }
        @Override public void onReturnDeviceInfo(Map<String, String> deviceInfo) { }
        @Override public void onSetBleName(boolean success) { }
        @Override public void onSetSN(boolean success) { }
        @Override public void onUpdateWorkingKey(boolean success) { }
    }
}
