package com.quateza.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.utils.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.InfraApi;
import backend.State;
import backend.StubBackend;

/**
 * Base of ui1's screen tests: the stand-in backend in-process, a signed-in user whose session
 * the app holds, and waiting for the backend's replies on the main looper.
 */
public abstract class Ui1ScreenTest {

    protected StubBackend backend;
    protected State.User user;
    protected static final String PHONE = "13800138000";
    protected static final String PASSWORD = "abc12345";

    @Before
    public void startBackend() throws Exception {
        backend = StubBackend.start();
        String session = InfraApi.signIn(backend, PHONE, PASSWORD);
        user = backend.state.byPhone(PHONE);
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "session", session);
        savePerson(session);
    }

    /** Keeps the signed-in person as the app does after a sign-in. */
    protected void savePerson(String session) {
        String json = StubBackend.GSON.toJson(InfraApi.person(user, session));
        new PersonDBManager(RuntimeEnvironment.getApplication())
                .savePerson(new com.google.gson.Gson().fromJson(json, PersonBean.class));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Test setup through the backend's API as the app calls it: {ec, em, data}. */
    protected org.json.JSONObject call(String map, String query) throws Exception {
        String session = PrefUtils.getString(RuntimeEnvironment.getApplication(), "session");
        java.net.URL url = new java.net.URL(backend.url() + "/api.php?map=" + map + "&plum_session_api=" + session + query);
        try (java.io.InputStream in = url.openStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extras != null) intent.putExtras(extras);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the backend answers on other threads). */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    protected static <V extends View> V view(Activity a, int id) {
        V v = a.findViewById(id);
        assertNotNull("view " + id, v);
        return v;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    protected static void type(Activity a, int id, String value) {
        ((EditText) view(a, id)).setText(value);
    }

    protected static void click(Activity a, int id) {
        view(a, id).performClick();
        idle();
    }

    /** Taps row {@code position} of a list once it has that many rows. */
    protected static void tapRow(AdapterView<?> list, int position) {
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** The next screen the activity (or, through its application context, the app) started. */
    protected static Intent awaitStarted(Activity a) {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null
                || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
