// Stand-in for the ad-blocking WebView: it holds the provider whose engine filters its page.
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.adblockplus.libadblockplus.android.AdblockEngineProvider;

public class WebViewBase extends WebView {
    private AdblockEngineProvider provider;

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdblockEngineProvider getProvider() {
        return provider;
    }

    public void setProvider(AdblockEngineProvider provider) {
        this.provider = provider;
    }
}
