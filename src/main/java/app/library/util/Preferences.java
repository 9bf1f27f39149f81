/*
 * Stores one on/off setting, whether the player notification is enabled, in the app-private
 * "settings" SharedPreferences file.
 */
package app.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (SharedPreferences): whether the player notification is enabled.
 */
public class Preferences {

    private static final String NAME = "settings";
    private static final String NOTIFICATION = "notification_enabled";

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public boolean isNotificationEnabled() {
        // A key never written reads as true, so the setting starts out enabled.
        return preferences.getBoolean(NOTIFICATION, true);
    }

    public void setNotificationEnabled(boolean enabled) {
        // apply returns before the disk write finishes.
        preferences.edit().putBoolean(NOTIFICATION, enabled).apply();
    }
}
