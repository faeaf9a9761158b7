/*
 * Holds the browser screen's state as LiveData that survives activity recreation.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** The browser screen's state, bound by BrowserBinding and written by MainActivity. */
public final class MainViewModel extends ViewModel {
    /**
     * Both progress values start at 0, while the URL and the hint start null.
     */
    public final MutableLiveData<Integer> progress = new MutableLiveData<>(0);
    public final MutableLiveData<Integer> secondaryProgress = new MutableLiveData<>(0);
    public final MutableLiveData<String> url = new MutableLiveData<>();
    public final MutableLiveData<String> hint = new MutableLiveData<>();
    /**
     * When no preferences are set yet, or the key is missing, refresh starts enabled.
     */
    public final MutableLiveData<Boolean> refreshEnabled = new MutableLiveData<>(
            AppPrefs.preferences == null || AppPrefs.preferences.getBoolean("swipeRefresh", true));
    public final MutableLiveData<Boolean> inspectMode = new MutableLiveData<>(false);

    /** The page title, shown as the address field's hint. */
    public MutableLiveData<String> getTitle() {
        // The getters return the same LiveData objects as the fields under other names.
        return hint;
    }

    public MutableLiveData<String> getAddress() {
        return url;
    }

    public MutableLiveData<Boolean> getSwipeRefresh() {
        return refreshEnabled;
    }
}
