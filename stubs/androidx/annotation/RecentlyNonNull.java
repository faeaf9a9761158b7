// Stand-in for the ad SDK's androidx.annotation.RecentlyNonNull marker, which no served library ships.
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}
