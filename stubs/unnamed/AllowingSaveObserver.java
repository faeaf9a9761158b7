// Stand-in for the savedstate library's observer that lets its registry save while the owner runs.
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class AllowingSaveObserver implements LifecycleEventObserver {
    private final SavedStateRegistry registry;

    public AllowingSaveObserver(SavedStateRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            registry.allowingSave = true;
        } else if (event == Lifecycle.Event.ON_STOP) {
            registry.allowingSave = false;
        }
    }
}
