/*
 * Plain view holder for the editor screen. Whoever inflates the layout fills its fields, and
 * getRoot returns the RelativeLayout that holds the ad strip, the progress bar and the WebView.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

/** The views of activity_editor. */
public final class EditorBinding implements ViewBinding {
    public final RelativeLayout root;
    public final LinearLayout adLayout;
    public final ProgressBar progressBar;
    public final WebView webView;

    public EditorBinding(RelativeLayout root, LinearLayout adLayout, ProgressBar progressBar, WebView webView) {
        this.root = root;
        this.adLayout = adLayout;
        this.progressBar = progressBar;
        this.webView = webView;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
