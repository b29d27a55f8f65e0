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

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendTest;
import backend.InfraApi;
import backend.State;
import backend.StubBackend;
import backend.Ui1Api;

/**
 * Base of ui1's screen tests: the stand-in backend in-process, a signed-in user whose session
 * the app holds, and waiting for the backend's replies on the main looper.
 */
public abstract class Ui1ScreenTest extends BackendTest {

    private static int users;
    protected State.User user;
    /** The signed-in user's phone, a new user for every test. */
    protected String PHONE;
    protected static final String PASSWORD = "abc12345";

    @Before
    public void signIn() throws Exception {
        PHONE = String.format("138%08d", ++users);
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

    /** Test setup through the backend's API as the app calls it: {ec, em, data}. */
    protected org.json.JSONObject call(String map, String query) throws Exception {
        String session = PrefUtils.getString(RuntimeEnvironment.getApplication(), "session");
        java.net.URL url = new java.net.URL(backend.url() + "/api.php?map=" + map + "&plum_session_api=" + session + query);
        try (java.io.InputStream in = url.openStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    /** The ec of a backend call (for waiting on the backend's state). */
    protected int ec(String map, String query) {
        try {
            return call(map, query).getInt("ec");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A Luhn-valid ICBC credit card number. */
    protected static final String CARD = "6222021234567894";

    /** Setup: a credit card of the user with its amount, use time and bill day; returns its id. */
    protected String addCard(String cardNum) throws Exception {
        String id = Ui1Api.addCard(backend.state, user, cardNum, PHONE);
        call("scEditCardInfo", "&id=" + id + "&amount=20000&useTimeId=1&billDay=10");
        return id;
    }

    /** Setup: a card with an open 3-period smart plan; returns the card id. */
    protected String openPlan() throws Exception {
        String id = addCard(CARD);
        call("scOpenPlan", "&id=" + id + "&type=2&province=GD&city=SZ&planTimes=1");
        return id;
    }

    /** Setup: an evaluation of the card submitted with the SMS code, its fee not paid; returns its pay order. */
    protected String evaluate(String card) throws Exception {
        String phone = "13600136000";
        String orderNo = call("evaluationSendCode", "&phone=" + phone + "&bankCard=" + card
                + "&bankName=ICBC&card_type=2&idNumber=11010519491231002X&name=Zhang").getString("data");
        return call("evaluationSubmit", "&code=" + backend.state.lastSms(phone, "evaluation") + "&orderNo=" + orderNo)
                .getJSONObject("data").getString("orderNo");
    }

    /** Setup: the user's QR collection is opened (registerHuifu). */
    protected void openMerchant() throws Exception {
        call("registerHuifu", "&countyCode=440305&cityCode=440300&address=x&shopCategory=5812"
                + "&shopCode=S58120001&startDate=2015-06-01&endDate=2035-06-01");
    }

    /** The user's smart card of that id as the card list hands it on (extra "intelligentCard"). */
    protected com.quateza.bean.IntelligentCard smartCard(String id) throws Exception {
        org.json.JSONArray cards = call("scCreditCardList", "").getJSONArray("data");
        for (int i = 0; i < cards.length(); i++) {
            if (cards.getJSONObject(i).getString("id").equals(id)) {
                return new com.google.gson.Gson().fromJson(cards.getJSONObject(i).toString(), com.quateza.bean.IntelligentCard.class);
            }
        }
        throw new AssertionError("no card " + id);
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
        await(condition, 20000);
    }

    protected static void await(BooleanSupplier condition, int ms) {
        for (int i = 0; i < ms / 10; i++) {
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

    /** The content of the popup window shown last (CustomPopWindow), or null. */
    protected static View popup() {
        android.widget.PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return w == null ? null : w.getContentView();
    }

    /** Taps the positive button of the alert dialog shown last. */
    protected static void confirmLatestDialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    /** Taps row {@code position} of the list in the dialog shown last. */
    protected static void tapDialogRow(int listId, int position) {
        tapRow((android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(listId), position);
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
