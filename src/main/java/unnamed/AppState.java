/*
 * A process-wide flag that starts false; the class cannot be instantiated.
 */
package unnamed;

public final class AppState {
    /** Set by a subscription purchase or an owned subscription; a subscriber sees no ads. */
    public static boolean vipActive;

    private AppState() {
    }
}
