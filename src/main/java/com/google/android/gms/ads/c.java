package com.google.android.gms.ads;

import android.os.RemoteException;

import androidx.annotation.RecentlyNonNull;

import javax.annotation.concurrent.GuardedBy;

import unnamed.AppLog;
import unnamed.VideoLifecycleWrapper;
import unnamed.la1;

public final class c {
    public final Object a;

    @GuardedBy("lock")
    public a c;

    @GuardedBy("lock")
    public la1 b;

    public abstract static class a {
        public void a() {
        }

        public void b() {
        }

        public void c() {
        }
    }

    public c() {
        this.a = new Object();
    }

    public void a(@RecentlyNonNull a callbacks) {
        // Holds the same lock as b(), so callbacks and controller are never swapped halfway
        // through each other.
        synchronized(this.a) {
            this.c = callbacks;
            if(this.b != null) {
                try {
                    this.b.A0(new VideoLifecycleWrapper(callbacks));
                }
                catch(RemoteException e) {
                    // The callbacks stay stored even when the remote call fails.
                    AppLog.log("Unable to call setVideoLifecycleCallbacks on video controller.", e);
                }
            }
        }
    }

    public final void b(la1 controller) {
        synchronized(this.a) {
            this.b = controller;
            if(this.c != null) {
                // Callbacks set before a controller arrived are passed on once it is attached.
                this.a(this.c);
            }
        }
    }
}
