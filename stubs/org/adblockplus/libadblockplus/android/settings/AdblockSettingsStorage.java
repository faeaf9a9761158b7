// Stand-in for the ad-blocking settings storage, kept in the app's shared preferences.
package org.adblockplus.libadblockplus.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

public final class AdblockSettingsStorage {
    private static final String ENABLED = "enabled";
    private final SharedPreferences preferences;

    public AdblockSettingsStorage(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static AdblockSettings getDefaultSettings(Context context) {
        AdblockSettings settings = new AdblockSettings();
        settings.setAdblockEnabled(true);
        return settings;
    }

    /** Null until settings were saved once. */
    public AdblockSettings load() {
        if (!preferences.contains(ENABLED)) {
            return null;
        }
        AdblockSettings settings = new AdblockSettings();
        settings.setAdblockEnabled(preferences.getBoolean(ENABLED, true));
        return settings;
    }

    public void save(AdblockSettings settings) {
        preferences.edit().putBoolean(ENABLED, settings.isAdblockEnabled()).apply();
    }
}
