/*
 * Exposes a timestamp and a state, and maps one StateValue to another.
 */
package unnamed;

public interface Snapshot {

    long getTimestamp();

    StateValue getState();

    StateValue transform(StateValue input);
}
