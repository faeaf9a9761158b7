// Stand-in for the ad-blocking engine: it keeps its on/off state.
package org.adblockplus.libadblockplus.android;

public final class AdblockEngine {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
