// Stand-in for the ad SDK's banner manager: it only records the lifecycle state it is told.
package unnamed;

public final class AdManager {
    public String state = "loaded";

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "resumed";
    }

    public void destroy() {
        state = "destroyed";
    }
}
