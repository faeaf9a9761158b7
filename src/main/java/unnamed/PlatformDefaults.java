/*
 * Each call to getValue on the created source draws a fresh random int from the calling thread's
 * ThreadLocalRandom.
 */
package unnamed;

import java.util.concurrent.ThreadLocalRandom;

/** Makes the platform's default value source, which ValueBase.DEFAULT_VALUE holds. */
public class PlatformDefaults {
    public static final PlatformDefaults implementation = new PlatformDefaults();

    public ValueBase createDefault() {
        return new ValueBase() {
            @Override
            public int getValue() {
                return ThreadLocalRandom.current().nextInt();
            }
        };
    }
}
