/*
 * Stand-in for the resource class of the Wintone OCR module (com.wintone.R). The module is not
 * part of this build; its names the app uses resolve to the app's own resources of the same name.
 */
package com.wintone;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = com.quateza.jiujiu.R.string.app_name;
    }

    public static final class id {
        public static final int view1 = com.quateza.jiujiu.R.id.view1;
    }
}
