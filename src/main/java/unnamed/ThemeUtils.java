/*
 * Static helpers shared across the screens, none of which keep state. Night mode is read from the
 * default preferences and applied app-wide. WebView darkening follows the current configuration.
 * Script runs go through evaluateJavascript without a result callback. Purchase acknowledgement
 * skips purchases that need none and always ends by calling the given callback.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

/** Theme, WebView and purchase helpers shared by the screens. */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** Applies the stored night mode at app start, before any activity is created. */
    public static void init(Context context) {
        applyNightMode(context);
    }

    public static void applyNightMode(Context context) {
        boolean night = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("nightMode", false);
        // Example: a stored true selects MODE_NIGHT_YES, while false or a missing key selects
        // MODE_NIGHT_NO.
        AppCompatDelegate.setDefaultNightMode(night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** Darkens the page where the app shows in night mode and the WebView can do it. */
    public static void applyTheme(WebView webView) {
        // The mask isolates the night bits of uiMode from its other bits.
        int uiMode = webView.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // The feature check keeps the call from reaching WebViews that do not support it. This
        // only ever turns darkening on and never turns it off.
        if (uiMode == Configuration.UI_MODE_NIGHT_YES && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
        }
    }

    public static void setUpWebView(WebView webView) {
        applyTheme(webView);
    }

    public static void runScript(WebView webView, String script) {
        webView.evaluateJavascript(script, null);
    }

    public static void setDesignMode(WebView webView, String script) {
        runScript(webView, script);
    }

    /** The desktop site is on while the page is laid out in overview mode. */
    public static boolean isDesktop(WebView webView) {
        return webView.getSettings().getLoadWithOverviewMode();
    }

    /** Acknowledges a bought purchase once, then runs onDone with the billing answer. */
    public static void acknowledgePurchase(BillingClient client, Purchase purchase, Runnable onDone) {
        // Example: a pending or already acknowledged purchase calls onDone right away, with no
        // billing call.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
            onDone.run();
            return;
        }
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build();
        // onDone runs whatever the result code is.
        client.acknowledgePurchase(params, result -> onDone.run());
    }
}
