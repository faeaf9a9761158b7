// Stand-in for the ad SDK's main-thread handler holder.
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class AdUtil {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private AdUtil() {
    }
}
