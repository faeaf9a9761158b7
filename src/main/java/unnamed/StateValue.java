/*
 * An immutable holder of one name.
 */
package unnamed;

/** A state that a Snapshot holds and transforms. */
public final class StateValue {
    public final String name;

    public StateValue(String name) {
        this.name = name;
    }
}
