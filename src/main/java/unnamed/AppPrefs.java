/*
 * Holds one static SharedPreferences for the whole process; it stays null until something assigns
 * it.
 */
package unnamed;

import android.content.SharedPreferences;

/** The app's preferences, set by PreferencesInitializer before any activity runs. */
public final class AppPrefs {
    public static final AppPrefs INSTANCE = new AppPrefs();
    public static SharedPreferences preferences;

    private AppPrefs() {
    }
}
