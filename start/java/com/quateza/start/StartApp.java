package com.quateza.start;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import backend.StubBackend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the stand-in backend, launches the app's launcher activity
 * as Android does, grants the permissions it asks for, runs the clock and prints each screen it
 * reaches; on the main screen it taps the three tabs of the bottom bar and prints each, then taps
 * a collection tile of the home tab, which opens the login screen while nobody is signed in.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dtest.redirect=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static StubBackend backend;

    /** The backend runs before the app's process starts, so that MyApplication.onCreate reaches it. */
    @BeforeClass
    public static void startBackend() throws Exception {
        backend = StubBackend.start();
        System.out.println("[start] backend on " + backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        AppDriver d = new AppDriver();
        d.log = System.out::println;
        try {
            Activity screen = d.launch();
            System.out.print(AppDriver.describe(screen));
            d.settle();
            if (AppDriver.tapText(screen, "同意")) {
                System.out.println("   user taps 同意 (privacy policy)");
                d.settle();
            }
            // the splash waits 2 s after the permissions, an advert page up to 4 s
            for (int step = 0; step < 4 && screen != null; step++) {
                d.run(step == 0 ? 2500 : 4500);
                System.out.print(AppDriver.describe(screen));
                Activity next = open(d);
                if (next == null) break;
                screen = next;
                d.settle();
                System.out.print(AppDriver.describe(screen));
                if (screen.getClass().getSimpleName().equals("MainActivity")) {
                    tabs(d, screen);
                    break;
                }
            }
        } finally {
            d.log = x -> { };
        }
    }

    private static Activity open(AppDriver d) {
        Intent i = d.peekNext();
        try {
            return d.next();
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            System.out.println("   -> " + i + " (not in the build yet)");
            return null;
        }
    }

    private static void tabs(AppDriver d, Activity main) {
        int id = main.getResources().getIdentifier("gv_botttom", "id", main.getPackageName());
        AdapterView<?> bar = main.findViewById(id);
        d.run(1000);
        int n = bar.getAdapter() == null ? 0 : bar.getAdapter().getCount();
        for (int tab = 0; tab < n; tab++) {
            System.out.println("[start] user taps tab " + tab + " " + AppDriver.texts(bar.getChildAt(tab)));
            AppDriver.tapItem(bar, tab);
            d.run(1500);
            System.out.print(AppDriver.describe(main));
        }
        // with nobody signed in, a feature that needs a user opens the login screen
        AppDriver.tapItem(bar, 0);
        d.run(500);
        int tiles = main.getResources().getIdentifier("gv_shoukuan", "id", main.getPackageName());
        AdapterView<?> grid = main.findViewById(tiles);
        if (grid != null && grid.getChildCount() > 0) {
            System.out.println("[start] user taps " + AppDriver.texts(grid.getChildAt(0)) + " (not signed in)");
            AppDriver.tapItem(grid, 0);
            d.settle();
            Activity login = open(d);
            if (login != null) {
                d.settle();
                System.out.print(AppDriver.describe(login));
            }
        }
    }
}
