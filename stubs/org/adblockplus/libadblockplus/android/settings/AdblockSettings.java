// Stand-in for the ad-blocking settings.
package org.adblockplus.libadblockplus.android.settings;

public final class AdblockSettings {
    private boolean adblockEnabled;

    public boolean isAdblockEnabled() {
        return adblockEnabled;
    }

    public void setAdblockEnabled(boolean adblockEnabled) {
        this.adblockEnabled = adblockEnabled;
    }
}
