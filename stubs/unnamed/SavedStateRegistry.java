// Stand-in for the savedstate library's registry as SavedStateRegistryController reads it:
// a holds the providers by key, b the restored state, c whether it was restored.
package unnamed;

import android.os.Bundle;

import androidx.arch.core.internal.SafeIterableMap;

public final class SavedStateRegistry {
    public final SafeIterableMap<String, SavedStateProvider> a = new SafeIterableMap<>();
    public Bundle b;
    public boolean c;
    /** Set from ON_START to ON_STOP by SavedStateRegistry$1. */
    public boolean allowingSave;

    public interface SavedStateProvider {
        Bundle a();
    }
}
