/*
 * Helpers that let Robolectric tests start activities the way a device does. They rerun the
 * androidx startup provider with a cleared initializer, drive an activity through its full
 * lifecycle, and feed results through its protected result callback. Each helper drains the main
 * looper before returning, so work posted during the call has run before the test asserts.
 */
package com.galrerel.webeditor;

import android.app.Activity;
import android.content.Intent;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The part of the Android host that Robolectric leaves out: the manifest's startup provider. */
public final class AppHost {
    private AppHost() {
    }

    /** A new process has no initialized components yet, so the tests' shared statics are cleared first. */
    public static void startProviders() {
        try {
            // Clearing the static AppInitializer instance lets the provider run every initializer
            // again, instead of reusing the instance left by an earlier test.
            java.lang.reflect.Field instance = androidx.startup.AppInitializer.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Robolectric.setupContentProvider(InitializationProvider.class, "com.example.webeditor.androidx-startup");
    }

    /** Hands an activity a result, as the system does when the started activity finishes. */
    public static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            java.lang.reflect.Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            method.invoke(activity, requestCode, resultCode, data);
            // Idling runs anything the result handler posted to the main thread before the caller
            // checks its effects.
            ShadowLooper.idleMainLooper();
        } catch (ReflectiveOperationException e) {
            // An exception thrown inside onActivityResult arrives wrapped, so its cause is
            // rethrown to keep the real failure visible.
            throw new AssertionError(e.getCause() == null ? e : e.getCause());
        }
    }

    /** Starts an activity as a device would: providers first, then create, start, resume and show. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        startProviders();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
