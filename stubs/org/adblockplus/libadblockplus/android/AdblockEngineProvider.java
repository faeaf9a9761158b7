// Stand-in for the ad-blocking engine provider: retain() creates the engine (later, on the main
// thread, when asynchronous) and tells the listeners; the last release() drops it.
package org.adblockplus.libadblockplus.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AdblockEngineProvider {
    public interface EngineCreatedListener {
        void onAdblockEngineCreated(AdblockEngine engine);
    }

    private final List<EngineCreatedListener> listeners = new ArrayList<>();
    private AdblockEngine engine;
    private int references;

    public AdblockEngine getEngine() {
        return engine;
    }

    public void addEngineCreatedListener(EngineCreatedListener listener) {
        listeners.add(listener);
    }

    public void retain(boolean asynchronous) {
        if (references++ > 0) {
            return;
        }
        if (asynchronous) {
            new Handler(Looper.getMainLooper()).post(this::createEngine);
        } else {
            createEngine();
        }
    }

    public void release() {
        if (references > 0 && --references == 0) {
            engine = null;
        }
    }

    private void createEngine() {
        if (references == 0 || engine != null) {
            return;
        }
        engine = new AdblockEngine();
        for (EngineCreatedListener listener : new ArrayList<>(listeners)) {
            listener.onAdblockEngineCreated(engine);
        }
    }
}
