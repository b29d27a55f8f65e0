package com.quateza.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.quateza.bean.PersonBean;
import com.quateza.db.PersonDBManager;
import com.quateza.start.AppDriver;
import com.quateza.utils.PrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendTest;
import backend.InfraApi;
import backend.State;

/** The ui2 screen tests' setting: the stand-in backend, a signed-in user, opening a screen. */
public abstract class Ui2TestBase extends BackendTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final AppDriver driver = new AppDriver();

    /** Registers and signs in the phone as the login screen would leave it: session and stored person. */
    protected State.User signIn(String phone, String password) {
        String session = InfraApi.signIn(backend, phone, password);
        State.User u = backend.state.byPhone(phone);
        PrefUtils.putString(app, "session", session);
        new PersonDBManager(app).savePerson(new Gson().fromJson(new Gson().toJson(InfraApi.person(u, session)), PersonBean.class));
        return u;
    }

    /** Opens the screen as its caller starts it and lets its calls land. */
    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        intent.setClass(app, cls);
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        driver.settle();
        return a;
    }

    /** The activity the screen started next, opened. */
    protected Activity next() throws Exception {
        Activity a = driver.next();
        driver.settle();
        return a;
    }

    protected Intent nextIntent() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected void tapItem(AdapterView<?> list, int position) {
        AppDriver.tapItem(list, position);
        driver.settle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A plain GET of the backend, as a browser page would make it. */
    protected String get(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + pathAndQuery).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The order number in a web-pay reply (its pay page address). */
    protected static String orderNo(String reply) throws Exception {
        return android.net.Uri.parse(new org.json.JSONObject(reply).getJSONObject("data").getString("url")).getQueryParameter("no");
    }

    protected static boolean visible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}
