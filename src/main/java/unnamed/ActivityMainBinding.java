/*
 * Holds the views of the main browser layout, which the subclass passes in, along with the
 * variables that the layout's expressions read. setVariable routes the generated variable ids 1 to
 * 3 to abstract setters that the subclass implements. setActivity also makes the activity the
 * lifecycle owner, which is what makes bound LiveData observed.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrerel.webeditor.R;
import com.galrerel.webeditor.view.AddressField;
import com.galrerel.webeditor.view.MainWebView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

/** The binding of activity_main; BrowserBinding fills in the bindings. */
public abstract class ActivityMainBinding extends ViewDataBinding {
    public final AddressField addressField;
    public final AppBarLayout appBarLayout;
    public final ProgressBar progressBar;
    public final SwipeRefreshLayout swipeRefresh;
    public final MaterialToolbar toolbar;
    public final MainWebView webView;
    protected WebViewClient webViewClient;
    protected WebChromeClient webChromeClient;
    protected MainViewModel viewModel;
    protected AppCompatActivity activity;

    /**
     * localFieldCount goes to ViewDataBinding as the number of observable fields the subclass
     * tracks.
     */
    protected ActivityMainBinding(DataBindingComponent component, View root, int localFieldCount, AddressField addressField,
            AppBarLayout appBarLayout, ProgressBar progressBar, SwipeRefreshLayout swipeRefresh, MaterialToolbar toolbar,
            MainWebView webView) {
        super(component, root, localFieldCount);
        this.addressField = addressField;
        this.appBarLayout = appBarLayout;
        this.progressBar = progressBar;
        this.swipeRefresh = swipeRefresh;
        this.toolbar = toolbar;
        this.webView = webView;
    }

    /**
     * The view is inflated without a parent and is not attached, so the caller must place its root
     * itself, for example with setContentView.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.activity_main, null, false);
    }

    /** The activity owns the LiveData observation, so the views follow the view model. */
    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
        setLifecycleOwner(activity);
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public abstract void setWebViewClient(WebViewClient client);

    public abstract void setWebChromeClient(WebChromeClient client);

    public MainViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(MainViewModel model);

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Example: setVariable(2, model) calls setViewModel and returns true. An unknown id
        // returns false and changes nothing, and a value of the wrong type throws
        // ClassCastException.
        switch (variableId) {
            case 1:
                setWebChromeClient((WebChromeClient) variable);
                return true;
            case 2:
                setViewModel((MainViewModel) variable);
                return true;
            case 3:
                setWebViewClient((WebViewClient) variable);
                return true;
            default:
                return false;
        }
    }
}
