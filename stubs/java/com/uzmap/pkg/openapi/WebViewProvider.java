/*
 * Stand-in for APICloud's WebViewProvider: the web view a page runs in (handed to the app's
 * callbacks, which use it as a type only).
 */
package com.uzmap.pkg.openapi;

public class WebViewProvider {

    WebViewProvider() {
    }
}
