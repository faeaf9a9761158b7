/*
 * Defines an abstract int value with a shared default, DEFAULT_VALUE, which
 * PlatformDefaults.implementation.createDefault() creates when the class initializes.
 */
package unnamed;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ValueBase {
    public static final class DefaultValue extends ValueBase implements Serializable {
        public DefaultValue(DefaultConstructorMarker marker) {}

        @Override
        public int getValue() {
            // Reads DEFAULT_VALUE at call time, so DEFAULT_INSTANCE works even though it is
            // constructed before DEFAULT_VALUE is assigned.
            return DEFAULT_VALUE.getValue();
        }
    }

    public static final DefaultValue DEFAULT_INSTANCE = new DefaultValue(null);

    public static final ValueBase DEFAULT_VALUE = PlatformDefaults.implementation.createDefault();

    public abstract int getValue();
}
