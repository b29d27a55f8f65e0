package com.lanlador.paysdk.framework.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 定位: 取系统最近一次的位置, 没有权限或没有位置时为 null
 */
public class Locator {
    private final Context context;

    public Locator(Context context) {
        this.context = context;
    }

    public Location getLocation() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) return null;
            Location best = null;
            for (String p : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return best;
        } catch (SecurityException e) {
            return null;
        }
    }
}
