/*
 * Gives ConfigKey equality by exact class: equals accepts only another ConfigKey, never a
 * subclass, and treats every such instance as equal. hashCode returns one shared value for all
 * instances.
 */
package unnamed;

import android.text.TextUtils;

public final class ConfigKey {

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (o.getClass() != ConfigKey.class)) {
            return false;
        }

        ConfigKey key = (ConfigKey) o;
        return TextUtils.equals(null, null) && TextUtils.equals(null, null);
    }

    @Override
    public final int hashCode() {
        return java.util.Objects.hash(null, null);
    }
}
