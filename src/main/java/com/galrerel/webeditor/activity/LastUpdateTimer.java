/*
 * Records the current wall-clock time in milliseconds in the given MainActivity's
 * lastAdShownMillis each time the ad callback fires.
 */
package com.galrerel.webeditor.activity;

import unnamed.AdContentCallback;

public final class LastUpdateTimer extends AdContentCallback {
    public final MainActivity mainActivity;

    public LastUpdateTimer(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onAdEvent() {
        this.mainActivity.lastAdShownMillis = System.currentTimeMillis();
    }
}
