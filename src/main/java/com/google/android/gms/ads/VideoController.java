/*
 * Pairs video lifecycle callbacks with a remote video controller. Whenever both are present, it
 * forwards the callbacks to the controller wrapped in a VideoLifecycleWrapper. Either one may be
 * set first: the setter that runs second performs the forwarding, and both setters hold the same
 * lock.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import javax.annotation.concurrent.GuardedBy;

import unnamed.AppLog;
import unnamed.VideoLifecycleWrapper;
import unnamed.RemoteVideoController;

public final class VideoController {
    /**
     * This is the lock object that guards callbacks and controller.
     */
    public final Object a;

    @GuardedBy("lock")
    public VideoLifecycleCallbacks callbacks;

    @GuardedBy("lock")
    public RemoteVideoController controller;

    /**
     * The methods have empty default bodies, so a subclass overrides only the events it needs.
     */
    public abstract static class VideoLifecycleCallbacks {
        public void a() {
        }

        public void b() {
        }

        public void c() {
        }
    }

    public VideoController() {
        this.a = new Object();
    }

    public void setVideoLifecycleCallbacks(@RecentlyNonNull VideoLifecycleCallbacks callbacks) {
        // Holds the same lock as setController(), so callbacks and controller are never swapped halfway
        // through each other.
        synchronized(this.a) {
            this.callbacks = callbacks;
            // With no controller yet, the callbacks are only stored.
            if(this.controller != null) {
                try {
                    this.controller.setVideoLifecycleCallbacks(new VideoLifecycleWrapper(callbacks));
                }
                catch(RemoteException e) {
                    // The callbacks stay stored even when the remote call fails.
                    AppLog.log("Unable to call setVideoLifecycleCallbacks on video controller.", e);
                }
            }
        }
    }

    public final void setController(RemoteVideoController controller) {
        synchronized(this.a) {
            this.controller = controller;
            if(this.callbacks != null) {
                // Callbacks set before a controller arrived are passed on once it is attached.
                this.setVideoLifecycleCallbacks(this.callbacks);
            }
        }
    }
}
