package com.quateza.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.OkHttpFinal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Drives the app under Robolectric as a user and Android would: launches the manifest's launcher
 * activity, grants runtime permissions when asked, runs the clock, opens the activities the app
 * starts, and describes what a screen shows. Used by the start runner (StartApp) and the tests.
 */
public final class AppDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final Set<ShadowActivity.PermissionsRequest> answered = new LinkedHashSet<>();
    /** Grant (true) or deny (false) the permissions the app asks for. */
    public boolean grant = true;
    /** Where the driver tells what it does (the start runner prints it). */
    public java.util.function.Consumer<String> log = s -> { };

    /** The launcher activity of the manifest, started with the MAIN intent as Android does. */
    public Activity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        main.setComponent(new ComponentName(app, name));
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return open(main);
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        // the resumed window gets the focus, as on a device
        c.windowFocusChanged(true);
        controllers.add(c);
        return c.get();
    }

    /** Lets the app's background work (HTTP) land on the main thread without moving the clock. */
    public void settle() {
        long end = System.currentTimeMillis() + 8000;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            answerPermissions();
            okhttp3.Dispatcher http = OkHttpFinal.getInstance().getOkHttpClient().dispatcher();
            quiet = http.runningCallsCount() + http.queuedCallsCount() == 0 ? quiet + 1 : 0;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the clock forward by ms, letting background work land on the way. */
    public void run(long ms) {
        for (long t = 0; t < ms; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(250, ms - t)));
            settle();
        }
    }

    /** Answers a pending runtime-permission request of any open activity, as a user would. */
    private void answerPermissions() {
        for (ActivityController<? extends Activity> c : controllers) {
            Activity a = c.get();
            ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            if (req == null || answered.contains(req) || a.isFinishing()) continue;
            answered.add(req);
            log.accept((grant ? "   user grants " : "   user denies ") + java.util.Arrays.toString(req.requestedPermissions)
                    .replace("android.permission.", ""));
            int[] results = new int[req.requestedPermissions.length];
            if (grant) {
                shadowOf(app).grantPermissions(req.requestedPermissions);
            } else {
                java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        }
    }

    /** The next activity the app started (null if none), opened as Android would. */
    public Activity next() throws ClassNotFoundException {
        Intent i = peekNext();
        while (i != null && i.getComponent() == null) {
            shadowOf(app).getNextStartedActivity();
            i = peekNext();
        }
        if (i == null) return null;
        return open(shadowOf(app).getNextStartedActivity());
    }

    /** The next started intent, not opened; the permission dialog's own intent is passed over. */
    public Intent peekNext() {
        Intent i = shadowOf(app).peekNextStartedActivity();
        while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) {
            shadowOf(app).getNextStartedActivity();
            i = shadowOf(app).peekNextStartedActivity();
        }
        return i;
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
            else if (hint != null && hint.length() > 0) out.add("(" + hint + ")");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The dialogs now showing. */
    public static List<Dialog> dialogs() {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) out.add(d);
        return out;
    }

    private static int toasts;

    /** The screen: activity class, its texts, open dialogs and a toast shown since the last description. */
    public static String describe(Activity a) {
        StringBuilder b = new StringBuilder();
        b.append("== ").append(a.getClass().getName()).append(a.isFinishing() ? " (finishing)" : "").append('\n');
        b.append("   texts: ").append(texts(a.getWindow().getDecorView())).append('\n');
        for (Dialog d : dialogs()) {
            b.append("   dialog: ").append(texts(d.getWindow().getDecorView())).append('\n');
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            b.append("   toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return b.toString();
    }

    /** Taps the view showing the text, in the dialogs first, then in the activity. */
    public static boolean tapText(Activity a, String text) {
        for (Dialog d : dialogs()) {
            View v = control(d.getWindow().getDecorView(), text);
            if (v != null) return v.performClick();
        }
        View v = control(a.getWindow().getDecorView(), text);
        return v != null && v.performClick();
    }

    /** The shown view whose text is the given one, or its nearest tappable parent (a row labelled by its child); null when none shows it. */
    public static View control(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    private static View find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps item position of an AdapterView (a tab of the bottom bar, a grid tile, a list row). */
    public static void tapItem(AdapterView<?> list, int position) {
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(child, position, list.getItemIdAtPosition(position));
    }
}
