/*
 * Adapts a view click into a listener call that carries a fixed id, so one listener can serve
 * several sources and tell them apart.
 */
package unnamed;

import android.view.View;

/** Hands a click on the home button to its binding, tagged with the binding's source id. */
public final class ClickCallback implements View.OnClickListener {
    public interface Listener {
        void loadHomePage(int sourceId, View view);
    }

    private final Listener listener;
    private final int sourceId;

    public ClickCallback(Listener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener.loadHomePage(sourceId, view);
    }
}
