// Stand-in for the ad SDK's log.
package unnamed;

import android.util.Log;

public final class AppLog {
    private AppLog() {
    }

    public static void error(String message, Throwable error) {
        Log.e("Ads", message, error);
    }

    public static void log(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
