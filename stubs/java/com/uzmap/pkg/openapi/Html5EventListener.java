/*
 * Stand-in for APICloud's Html5EventListener: receives the event of the given name sent by the
 * page (api.sendEvent in the page's script).
 */
package com.uzmap.pkg.openapi;

public abstract class Html5EventListener {

    private final String eventName;

    public Html5EventListener(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    public abstract void onReceive(WebViewProvider provider, Object params);
}
