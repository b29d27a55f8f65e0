/*
 * Opens the system settings screen as a new task and ignores any exception the launch throws.
 */
package com.quateza.utils.fingerprint;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class SettingsLauncher {
    private static final String SETTINGS_ACTION = Settings.ACTION_SETTINGS;
    public static void openSettings(Context context){
        Intent intent = new Intent(SETTINGS_ACTION);
        // The new-task flag lets a context that is not an activity start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
