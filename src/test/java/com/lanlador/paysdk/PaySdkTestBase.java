package com.lanlador.paysdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanlador.paysdk.framework.BusiInfo;
import com.lanlador.paysdk.framework.beans.General;
import com.lanlador.paysdk.framework.beans.PosDevice;
import com.lanlador.paysdk.framework.beans.User;
import com.lanlador.paysdk.framework.core.AppEnvService;
import com.lanlador.paysdk.framework.mposdriver.model.DeviceEnum.EnumDeviceType;
import com.melvelia.ky.kayou.DQSwiperController;
import com.google.gson.Gson;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.utils.MposDriverFactory;
import com.quateza.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.InfraApi;
import backend.State;
import backend.StubBackend;
import stubs.device.M2Reader;
import stubs.device.TestCard;

/** Shared setup of the SDK tests: the stand-in backend, a member, and the SDK started behind its licence check. */
public abstract class PaySdkTestBase {
    protected static final String PHONE = "13800138000";
    protected static final String POS_PASSWORD = "246810";
    protected StubBackend backend;
    protected State.User user;
    protected final List<String> events = new ArrayList<String>();
    protected BusiInfo lastInfo;

    protected final PaySdkListener listener = new PaySdkListener() {
        public void startFlowListener(BusiInfo info) { events.add("start"); }
        public void finishPayListener(BusiInfo info) { lastInfo = info; events.add("finish:" + info.getRetCode()); }
        public void interruptFlowListener(BusiInfo info) { lastInfo = info; events.add("interrupt:" + info.getRetCode()); }
        public void bindDeviceListener(boolean ok, String msg, String termId, String posId) { events.add("bind:" + ok + ":" + termId + ":" + posId); }
        public void initedSdkListener(boolean ok) { events.add("inited:" + ok); }
        public void destoryedSdkListener() { events.add("destroyed"); }
    };

    @Before
    public void startBackend() throws Exception {
        backend = StubBackend.start();
        user = backend.state.register(PHONE, "app-password");
        user.info.put("pos_password", POS_PASSWORD);
        user.info.put("u_real_name", "张三");
        user.info.put("u_id_number", "310101199001011234");
        user.info.put("u_bank_card", "6222020200001234567");
        user.info.put("u_bank_name", "工商银行");
    }

    @After
    public void stopAll() {
        if (reader != null) {
            DQSwiperController c = DQSwiperController.getInstance(app());
            c.disconnectDevice();
            try {
                await("reader link closed", () -> !c.isConnected());
                // let the bus deliver the disconnect on the main thread before this test's looper is reset
                for (int i = 0; i < 10; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            c.unRegister();
            reader.stop();
        }
        PaySdkEnvionment.destorySdk();
        ShadowPausedAsyncTask.reset();
        backend.stop();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The member signed in to the app with real name and VIP. */
    protected void signInVerifiedVip() {
        user.info.put("u_auth_status", 3);
        user.info.put("u_type", 2);
        signIn();
    }

    /** The member signed in to the app as the login screen leaves it: session and stored person. */
    protected void signIn() {
        String session = backend.state.login(user);
        PrefUtils.putString(app(), "session", session);
        Gson g = new Gson();
        new PersonDBManager(app()).savePerson(g.fromJson(g.toJson(InfraApi.person(user, session)), PersonBean.class));
    }

    /** The reader stand-in at the Bluetooth link, once wired. */
    protected M2Reader reader;
    /** a fresh device address per test, so no test meets another's link */
    protected final String READER_ADDRESS = String.format("20:19:08:12:%02X:%02X", (int) (Math.random() * 256), (int) (Math.random() * 256));
    protected static final String READER_KSN = "FFFF9876543210E0";

    /** The SDK started behind its licence and the member signed in to it with a terminal bound earlier (the bind flow has its own test). */
    protected User loginWithBoundReader() throws Exception {
        initSdkBehindLicence();
        User u = PaySdkEnvionment.getNetInterfaceController().login(PHONE, POS_PASSWORD);
        AppEnvService env = AppEnvService.getInstance();
        env.token = u.getToken();
        PosDevice dev = env.deviceService.bindDevice(READER_KSN, u.getToken(), String.valueOf(u.getMemberId()));
        dev.setPosId(READER_KSN);
        dev.setDevType(EnumDeviceType.DeviceType_Daqu_DfbBluetooth_GENWK.getCode());
        env.localStore.put(String.valueOf(u.getMemberId()), dev);
        return u;
    }

    /** Wires the M2 reader stand-in to the SPP socket of its Bluetooth device, named as the M2 model expects. */
    protected M2Reader wireReader() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER_ADDRESS);
        shadowOf(device).setName("DQM2-8801");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        reader = new M2Reader(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        reader.card = TestCard.unionPay();
        reader.cardMode = M2Reader.CARD_SWIPE;
        reader.start();
        return reader;
    }

    /** Once the phone scans, the reader shows up in the scan results. */
    protected void announceReaderWhenScanned() throws InterruptedException {
        await("bluetooth scan", () -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        announceReader();
    }

    /** The phone's scan finds the wired reader. */
    private void announceReader() {
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        found.putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER_ADDRESS));
        found.putExtra(BluetoothDevice.EXTRA_NAME, "DQM2-8801");
        app().sendBroadcast(found);
    }

    /** A pen stroke across the signature pad at height y. */
    protected static void stroke(android.view.View v, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 60, y + 5, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 90, y + 8, 0));
    }

    /** 确认 on the SDK's collection page, the card swiped on the wired reader and signed for: the sale slip. */
    protected com.lanlador.paysdk.ui.payflow.SaleSlipActivity swipeAndSign(com.lanlador.paysdk.ui.home.HomeActivity home) throws Exception {
        home.findViewById(com.lanlador.paysdk.R.id.btnSubmit).performClick();
        Activity swipe = next(home, com.lanlador.paysdk.ui.payflow.SwipePayActivity.class);
        boolean[] announced = {false};
        await("the card read", () -> { // the phone scans for the reader unless a bind left it connected
            if (!announced[0] && (announced[0] = BluetoothAdapter.getDefaultAdapter().isDiscovering())) announceReader();
            return shadowOf(swipe).peekNextStartedActivity() != null;
        });
        Activity sign = next(swipe, com.lanlador.paysdk.ui.payflow.HandSignActivity.class);
        android.view.View pad = sign.findViewById(com.lanlador.paysdk.R.id.myView);
        stroke(pad, 20);
        stroke(pad, 60);
        stroke(pad, 100);
        sign.findViewById(com.lanlador.paysdk.R.id.tv_ok).performClick();
        return next(sign, com.lanlador.paysdk.ui.payflow.SaleSlipActivity.class);
    }

    /** Starts the SDK as MainActivity does; the licence check's request is held back and its success handed over here. */
    protected void initSdkBehindLicence() throws Exception {
        behindLicence(() -> PaySdkEnvionment.initSdk(app(), "APP_ID", "APP_KEY", "APP_CODE", -1, -1,
                "https://api.payhost.example/callback/xinFuPosPaySuccess", MposDriverFactory.createDriverService(), listener, false));
    }

    /** Runs what starts the SDK (the test's initSdk, or the app's own, e.g. MainActivity's resume, with its listener); its licence check is held back and its success handed over. */
    protected void behindLicence(Runnable startsSdk) throws Exception {
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            startsSdk.run();
        } finally {
            ShadowPausedAsyncTask.reset();
        }
        Class<?> task = Class.forName("com.lanlador.paysdk.PaySdkEnvionment$InitSdkTask");
        Constructor<?> c = task.getDeclaredConstructor(Application.class);
        c.setAccessible(true);
        Method done = task.getDeclaredMethod("onInitResult", General.class);
        done.setAccessible(true);
        General ok = new General();
        ok.setCode(0);
        ok.setSuccess(true);
        done.invoke(c.newInstance(app()), ok);
    }

    /** Runs the main looper until the condition holds (background tasks finish on real threads). */
    protected void await(String what, BooleanSupplier cond) throws InterruptedException {
        boolean ok = cond.getAsBoolean();
        for (int i = 0; i < 1300 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
            ok = cond.getAsBoolean();
        }
        assertTrue("timed out waiting for " + what + ", events " + events + ", toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + (reader == null ? "" : ", reader got " + reader.requests + " acks " + reader.appAcks), ok);
    }

    /** Starts, as Android would, the activity that the given one (or the application) asked for last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
        Intent[] found = new Intent[1];
        await("start of " + expected.getSimpleName(), () -> {
            Intent i = from != null ? shadowOf(from).getNextStartedActivity() : shadowOf(app()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) found[0] = i;
            return found[0] != null;
        });
        return Robolectric.buildActivity(expected, found[0]).setup().get();
    }
}
