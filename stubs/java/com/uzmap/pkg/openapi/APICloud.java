/*
 * Stand-in for the APICloud engine SDK's entry point (com.uzmap.pkg.openapi): the app initialises
 * it once in its Application; the stand-in engine needs no set-up (its pages run in
 * ExternalActivity's WebView).
 */
package com.uzmap.pkg.openapi;

import android.content.Context;

public class APICloud {

    public static void initialize(Context context) {
    }
}
