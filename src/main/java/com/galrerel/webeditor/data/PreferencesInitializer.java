/*
 * Runs at app startup through the AndroidX startup library. It opens the app's private preferences
 * into the shared AppPrefs holder, brings stored data up to version 3, and hands back
 * AppPrefs.INSTANCE as the initialized value.
 */
package com.galrerel.webeditor.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import androidx.startup.Initializer;

import unnamed.AppPrefs;

public final class PreferencesInitializer implements Initializer {

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        // No other initializer has to run before this one.
        return new ArrayList<>();
    }

    @Override
    public Object create(Context context) {
        // The name matches the default shared preferences file name.
        AppPrefs.preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        // Bring stored preferences up to version 3; version 0 data is wiped first.
        if (AppPrefs.preferences.getInt("prefsVersion", 0) < 3) {
            int version = AppPrefs.preferences.getInt("prefsVersion", 0);
            if (version <= 3) {
                // Starting from version 0, the loop passes through versions 0 to 3 and clears
                // everything only on the first pass; each pass stores 3, and the loop stops once
                // next reaches 4.
                while (true) {
                    int next = version + 1;
                    if (version == 0) {
                        SharedPreferences.Editor editor = AppPrefs.preferences.edit();
                        editor.clear();
                        editor.apply();
                    }
                    SharedPreferences.Editor editor = AppPrefs.preferences.edit();
                    editor.putInt("prefsVersion", 3);
                    editor.apply();
                    if (next > 3) {
                        break;
                    }
                    version = next;
                }
            }
        }

        return AppPrefs.INSTANCE;
    }
}
