/*
 * Builds a banner ad sized to the screen once the observed lifecycle is created, starts loading it
 * and adds it to a container, then relays pause, resume and destroy to the ad's manager. The
 * handlers share only the adView field. onCreate assigns it and the other three read it, so the
 * instance must be registered as an observer before ON_CREATE is dispatched. Each relay goes from
 * the view to its client and then to the client's manager. A missing manager makes the call a
 * no-op, and a RemoteException is logged rather than thrown.
 */
package com.galrerel.webeditor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.internal.ads.AdViewClient;

import java.util.Objects;

import com.google.android.gms.ads.AdRequest;

import kotlin.jvm.internal.Intrinsics;
import unnamed.AdManager;
import unnamed.AdSize;
import unnamed.AdView;
import unnamed.AppLog;

public final class AdsInflater implements LifecycleObserver {
    public AdView adView;
    public final Activity activity;
    /**
     * This only receives the ad view. onCreate appends it with addView, so any children already in
     * the container stay where they are.
     */
    public final ViewGroup container;

    /**
     * Nothing is built here; the ad view is created only when the ON_CREATE event is delivered.
     */
    public AdsInflater(Activity activity, ViewGroup viewGroup) {
        this.activity = activity;
        this.container = viewGroup;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public final void onCreate() {
        Activity activity = this.activity;
        AdView adView = new AdView(activity);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The width comes from the default display of the activity's window, while the height
        // below is read from the application resources instead.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        int widthPixels = displayMetrics.widthPixels;
        // Truncated to whole dp. Example: 1080 px at density 2.625 gives 411 dp.
        int widthDp = (int) (widthPixels / density);
        // Falls back to the activity itself when there is no application context, so resources are
        // always looked up on some context.
        Context applicationContext = activity.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = activity;
        }
        Resources resources = applicationContext.getResources();
        DisplayMetrics displayMetrics2;
        int heightDp;
        // Height becomes -1 when resources, their metrics or the configuration are missing, and
        // that selects the invalid size below.
        if (resources != null && (displayMetrics2 = resources.getDisplayMetrics()) != null && resources.getConfiguration() != null) {
            // The height is rounded, while the width is truncated. Example: 1920 px at density
            // 2.625 is 731.4 dp, which gives 731.
            heightDp = Math.round(displayMetrics2.heightPixels / displayMetrics2.density);
        } else {
            heightDp = -1;
        }
        AdSize adSize;
        if (heightDp == -1) {
            adSize = AdSize.INVALID;
        } else {
            // Banner height scales with the screen width, capped by 15% of the screen height.
            int heightCap = Math.min(90, Math.round(heightDp * 0.15f));
            // Width bands: over 655 dp scales as 90 per 728, 633–655 gives 81, 527–632 scales as
            // 60 per 468, 433–526 gives 68, and anything narrower scales as 50 per 320.
            int bandHeight = widthDp > 655 ? Math.round((widthDp / 728.0f) * 90.0f) : widthDp > 632 ? 81 : widthDp > 526 ? Math.round((widthDp / 468.0f) * 60.0f) : widthDp > 432 ? 68 : Math.round((widthDp / 320.0f) * 50.0f);
            // Never below 50, even if the height cap is lower. Example: 411 x 731 dp gives cap
            // min(90, 110) = 90 and band round(411/320*50) = 64, so the height is 64.
            int height = Math.max(Math.min(bandHeight, heightCap), 50);
            // Example for a wide screen: 800 x 1280 dp gives band round(800/728*90) = 99 and cap
            // min(90, 192) = 90, so the size is 800 x 90.
            adSize = new AdSize(widthDp, height);
        }
        adSize.adaptive = true;
        adView.setAdSize(adSize);
        adView.setAdUnitId("ca-app-pub-0000000000000000~0000000000");
        AdRequest.Builder builder = new AdRequest.Builder();
        // The load is requested before the view is added to the container, and the request uses
        // only the builder's defaults.
        adView.loadAd(new AdRequest(builder));
        // This is the only assignment, so a lifecycle event handled before ON_CREATE finds adView
        // null.
        this.adView = adView;
        this.container.addView(adView);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {
        // The field is read into a local once, so the null check and the later use see the same
        // view.
        AdView adView = this.adView;
        if (adView != null) {
            // A null client throws NullPointerException here instead of being skipped.
            AdViewClient client = adView.client;
            Objects.requireNonNull(client);
            try {
                AdManager adManager = client.adManager;
                // Without a manager there is nothing to destroy and the call is a no-op.
                if (adManager != null) {
                    adManager.destroy();
                    return;
                }
                return;
            } catch (RemoteException e) {
                AppLog.error("#007 Could not call remote method.", e);
                return;
            }
        }
        // Reached only when ON_CREATE never assigned adView, and it ends in the throw below.
        Intrinsics.throwUninitializedPropertyAccessException("adView");
        throw null;
    }

    /**
     * Same pattern as onDestroy; only the forwarded call differs.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public final void onPause() {
        AdView adView = this.adView;
        if (adView != null) {
            AdViewClient client = adView.client;
            Objects.requireNonNull(client);
            try {
                AdManager adManager = client.adManager;
                if (adManager != null) {
                    adManager.pause();
                    return;
                }
                return;
            } catch (RemoteException e) {
                AppLog.error("#007 Could not call remote method.", e);
                return;
            }
        }
        Intrinsics.throwUninitializedPropertyAccessException("adView");
        throw null;
    }

    /**
     * Same pattern as onDestroy; only the forwarded call differs.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public final void onResume() {
        AdView adView = this.adView;
        if (adView != null) {
            AdViewClient client = adView.client;
            Objects.requireNonNull(client);
            try {
                AdManager adManager = client.adManager;
                if (adManager != null) {
                    adManager.resume();
                    return;
                }
                return;
            } catch (RemoteException e) {
                AppLog.error("#007 Could not call remote method.", e);
                return;
            }
        }
        Intrinsics.throwUninitializedPropertyAccessException("adView");
        throw null;
    }
}
