// Stand-in for the ad-blocking helper: one per process, set up once with its provider and storage.
package org.adblockplus.libadblockplus.android.settings;

import android.content.Context;

import org.adblockplus.libadblockplus.android.AdblockEngineProvider;

public final class AdblockHelper {
    private static final AdblockHelper INSTANCE = new AdblockHelper();
    private AdblockEngineProvider provider;
    private AdblockSettingsStorage storage;

    public static AdblockHelper get() {
        return INSTANCE;
    }

    public boolean isInit() {
        return provider != null;
    }

    /**
     * basePath goes unused in this stub; the library's helper keeps the engine's files under it.
     */
    public AdblockHelper init(Context context, String basePath, String preferenceName) {
        provider = new AdblockEngineProvider();
        storage = new AdblockSettingsStorage(context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE));
        return this;
    }

    public AdblockEngineProvider getProvider() {
        return provider;
    }

    public AdblockSettingsStorage getStorage() {
        return storage;
    }
}
