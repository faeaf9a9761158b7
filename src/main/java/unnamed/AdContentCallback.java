/*
 * Turns a full-screen ad's shown event into one abstract call; all other callbacks keep the base
 * class's behaviour.
 */
package unnamed;

import com.google.android.gms.ads.FullScreenContentCallback;

/** A full-screen ad's callback that reports its showing as one ad event. */
public abstract class AdContentCallback extends FullScreenContentCallback {
    public abstract void onAdEvent();

    @Override
    public void onAdShowedFullScreenContent() {
        onAdEvent();
    }
}
