// Stand-in for the savedstate library's registry as SavedStateRegistryController reads it:
// components holds the providers by key, restoredState the restored state, and restored says
// whether it was restored.
package unnamed;

import android.os.Bundle;

import androidx.arch.core.internal.SafeIterableMap;

public final class SavedStateRegistry {
    /**
     * Callers fill this map directly, so a duplicate key goes unchecked here, while the library's
     * registerSavedStateProvider throws IllegalArgumentException for one.
     */
    public final SafeIterableMap<String, SavedStateProvider> components = new SafeIterableMap<>();
    public Bundle restoredState;
    public boolean restored;
    /** Set from ON_START to ON_STOP by AllowingSaveObserver. */
    public boolean allowingSave;

    public interface SavedStateProvider {
        Bundle saveState();
    }
}
