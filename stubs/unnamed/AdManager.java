// Stand-in for the ad SDK's banner manager: it only records the lifecycle state it is told.
package unnamed;

import android.os.RemoteException;

public final class AdManager {
    public String state = "loaded";

    public void pause() throws RemoteException {
        state = "paused";
    }

    public void resume() throws RemoteException {
        state = "resumed";
    }

    public void destroy() throws RemoteException {
        state = "destroyed";
    }
}
