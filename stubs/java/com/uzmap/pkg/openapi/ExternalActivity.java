/*
 * Stand-in for APICloud's ExternalActivity: a screen that shows an H5 page of the app's widget
 * (assets/widget/index.html) in a WebView, with the Intent's extras as page parameters. The page
 * talks to the screen through a JavaScript object "uzmapBridge": sendEvent(name, json) delivers an
 * event to the listeners added with addHtml5EventListener (on the main thread);
 * sendEventToHtml5(name, json) calls window.onAppEvent(name, json) in the page.
 */
package com.uzmap.pkg.openapi;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ExternalActivity extends Activity {

    public static final String WIDGET_URL = "file:///android_asset/widget/index.html";

    private final List<Html5EventListener> listeners = new ArrayList<>();
    private final List<String[]> sentEvents = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private WebViewProvider provider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        provider = new WebViewProvider();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), "uzmapBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                ExternalActivity.this.onPageFinished(provider, url);
            }
        });
        setContentView(webView);
        webView.loadUrl(pageUrl());
    }

    /** The widget page with the Intent's extras as query parameters. */
    private String pageUrl() {
        Uri.Builder b = Uri.parse(WIDGET_URL).buildUpon();
        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                if (v != null) b.appendQueryParameter(key, String.valueOf(v));
            }
        }
        return b.build().toString();
    }

    protected void onPageFinished(WebViewProvider provider, String url) {
    }

    public void addHtml5EventListener(Html5EventListener listener) {
        listeners.add(listener);
    }

    public void sendEventToHtml5(String name, JSONObject extra) {
        String json = extra == null ? "{}" : extra.toString();
        sentEvents.add(new String[]{name, json});
        if (webView != null) {
            webView.evaluateJavascript("window.onAppEvent && window.onAppEvent("
                    + JSONObject.quote(name) + "," + json + ")", null);
        }
    }

    /** Events sent to the page so far: {name, json} (read by tests). */
    public List<String[]> getSentEvents() {
        return new ArrayList<>(sentEvents);
    }

    /** Delivers an event of the page to the listeners of its name (as the page's script does). */
    public void dispatchHtml5Event(String name, Object params) {
        for (Html5EventListener l : new ArrayList<>(listeners)) {
            if (l.getEventName().equals(name)) {
                l.onReceive(provider, params);
            }
        }
    }

    private final class Bridge {
        @JavascriptInterface
        public void sendEvent(final String name, final String json) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Object params = json;
                    try {
                        params = json == null ? new JSONObject() : new JSONObject(json);
                    } catch (JSONException e) {
                        // not an object: handed over as the plain string
                    }
                    dispatchHtml5Event(name, params);
                }
            });
        }
    }
}
