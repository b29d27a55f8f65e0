/*
 * Stand-in for the APICloud engine SDK's entry point (com.uzmap.pkg.openapi): the app initialises
 * it once in its Application; the stand-in only keeps the application context.
 */
package com.uzmap.pkg.openapi;

import android.content.Context;

public class APICloud {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
