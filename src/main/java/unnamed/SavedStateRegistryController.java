/*
 * Drives one SavedStateRegistry for its owner. performRestore must run once, while the owner's
 * lifecycle is still INITIALIZED. It pulls the registry's nested bundle out of the saved state and
 * adds the Recreator and AllowingSaveObserver. performSave writes each registered provider's
 * bundle back under the same key. Entries that were restored but never registered again survive,
 * because the old bundle is copied in first.
 */
package unnamed;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import androidx.savedstate.SavedStateRegistryOwner;

import java.util.Iterator;
import java.util.Map;

public final class SavedStateRegistryController {
    public final SavedStateRegistryOwner owner;
    public final SavedStateRegistry savedStateRegistry;

    public void performRestore(Bundle savedState) {
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Calling this after the owner leaves INITIALIZED throws, and so does a second call on the
        // same registry.
        if (((LifecycleRegistry) lifecycle).getCurrentState() == Lifecycle.State.INITIALIZED) {
            lifecycle.addObserver(new Recreator(this.owner));
            SavedStateRegistry savedStateRegistry = this.savedStateRegistry;
            if (!savedStateRegistry.restored) {
                if (savedState != null) {
                    savedStateRegistry.restoredState = savedState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
                }
                lifecycle.addObserver(new AllowingSaveObserver(savedStateRegistry));
                savedStateRegistry.restored = true;
                return;
            }
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
    }

    public SavedStateRegistryController(SavedStateRegistryOwner owner) {
        this.owner = owner;
        this.savedStateRegistry = new SavedStateRegistry();
    }

    public void performSave(Bundle outBundle) {
        SavedStateRegistry savedStateRegistry = this.savedStateRegistry;
        Bundle bundle = new Bundle();
        Bundle bundle2 = savedStateRegistry.restoredState;
        if (bundle2 != null) {
            // Providers are written after the restored copy, so a provider wins on a shared key.
            // Example: restored "a" plus a registered provider "a" saves the provider's new
            // bundle.
            bundle.putAll(bundle2);
        }
        Iterator iterator = savedStateRegistry.components.iteratorWithAdditions();
        while (iterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) iterator.next();
            bundle.putBundle((String) mapEntry.getKey(), ((SavedStateRegistry.SavedStateProvider) mapEntry.getValue()).saveState());
        }
        outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle);
    }
}
