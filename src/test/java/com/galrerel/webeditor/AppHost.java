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

    public static void startProviders() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.example.webeditor.androidx-startup");
    }

    /** Starts an activity as a device would: providers first, then create, start, resume and show. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        startProviders();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
