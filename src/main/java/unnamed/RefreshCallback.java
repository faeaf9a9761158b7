/*
 * Adapts a pull-to-refresh into a listener call that carries a fixed id, so one listener can tell
 * its sources apart.
 */
package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Hands a pull to refresh to its binding, tagged with the binding's source id. */
public final class RefreshCallback implements SwipeRefreshLayout.OnRefreshListener {
    public interface Listener {
        void onRefresh(int sourceId);
    }

    private final Listener listener;
    private final int sourceId;

    public RefreshCallback(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onRefresh() {
        listener.onRefresh(sourceId);
    }
}
