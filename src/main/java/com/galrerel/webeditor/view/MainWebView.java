/*
 * WebView that sets itself up for browsing and turns typed text into something it can load. Full
 * URLs pass through, bare hosts get a scheme, UrlUtils maps internal addresses, and anything else
 * becomes a web search; the home page reports a fixed title.
 */
package com.galrerel.webeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Patterns;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galrerel.webeditor.R;

import java.util.Objects;

import unnamed.ThemeUtils;
import unnamed.UrlUtils;
import unnamed.WebViewBase;

public final class MainWebView extends WebViewBase {

    public MainWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WebSettings settings = getSettings();
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setAllowFileAccess(true);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        ThemeUtils.applyTheme(this);
        setWebContentsDebuggingEnabled(false);
        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are accepted for this view.
        cookieManager.setAcceptThirdPartyCookies(this, true);
    }

    @Override
    public String getTitle() {
        final String webTitle;

        // The home page reports the address field's hint as its title.
        if (Objects.equals(getUrl(), "https://webeditor.example/home/index.html")) {
            webTitle = getContext().getString(R.string.address_field_hint);
        } else {
            // Null while the page has no title yet.
            webTitle = super.getTitle();
        }

        return webTitle;
    }

    @Override
    public void loadUrl(String url) {
        if (!URLUtil.isValidUrl(url)) {
            if (Patterns.WEB_URL.matcher(url).matches()) {
                url = "http://" + url;
            } else {
                if (UrlUtils.isInternal(url)) {
                    url = UrlUtils.toInternal(url);
                } else {
                    // Text such as cats and dogs is encoded into the {sq} placeholder as a search
                    // query.
                    url = URLUtil.composeSearchUrl(
                        url,
                        "https://www.google.com/search?q={sq}",
                        "{sq}"
                    );
                }
            }
        }

        super.loadUrl(url);
    }
}
